package playmode;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import app.util.MusicPreferences;
import free.download.mp3.audio.music.R;
import player.PlayerController;

/**
 * The play-mode buttons. A play mode is one number: the shuffle mode times 10 plus the loop mode, the form that
 * PlayerController.setPlayMode takes.
 */
public class PlayControlUtil {

    /**
     * The play mode with shuffle turned on or off.
     */
    public static int nextShuffleMode() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        int shuffle = preferences.getRandomMode() == PlayerController.SHUFFLE ? PlayerController.IN_ORDER : PlayerController.SHUFFLE;
        return shuffle * 10 + preferences.getLoopMode();
    }

    /**
     * The play mode with the next loop mode: list loop, then one track, then no loop.
     */
    public static int nextLoopMode() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        int loop = preferences.getLoopMode() == PlayerController.LOOP_ALL ? PlayerController.LOOP_ONE
                : preferences.getLoopMode() == PlayerController.LOOP_ONE ? PlayerController.LOOP_OFF : PlayerController.LOOP_ALL;
        return preferences.getRandomMode() * 10 + loop;
    }

    /**
     * Shows the shuffle mode on the button; on a light background the icon is dark.
     */
    public static void updateShuffleButton(ImageView button, boolean light) {
        boolean shuffle = MusicPreferences.getInstance().getRandomMode() == PlayerController.SHUFFLE;
        show(button, shuffle ? R.drawable.vector_mode_shuffle : R.drawable.vector_mode_order, light);
    }

    /**
     * Shows the loop mode on the button; on a light background the icon is dark.
     */
    public static void updateLoopButton(ImageView button, boolean light) {
        int loop = MusicPreferences.getInstance().getLoopMode();
        show(button, loop == PlayerController.LOOP_ONE ? R.drawable.vector_mode_loop_one
                : loop == PlayerController.LOOP_OFF ? R.drawable.vector_mode_loop_off : R.drawable.vector_mode_loop_all, light);
    }

    private static void show(ImageView button, int icon, boolean light) {
        button.setImageResource(icon);
        if (light) {
            ImageViewCompat.setImageTintList(button, ColorStateList.valueOf(0xff333333));
        }
    }
}
