package player;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import data.PlayerManager;
import free.download.mp3.audio.music.R;

/**
 * Times as text, the seek steps, and track lists.
 */
public class DurationFormatter {

    private static final int STEP = 10000;

    /**
     * A time in ms as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String format(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * How far the forward button seeks, in ms.
     */
    public static int getForwardStep() {
        return STEP;
    }

    /**
     * How far the backward button seeks, in ms: a negative step.
     */
    public static int getBackwardStep() {
        return -STEP;
    }

    public static int getForwardIcon() {
        return R.drawable.vector_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.vector_backward;
    }

    /**
     * The place of the track in the list, by id; -1 when it is not there.
     */
    public static int indexOf(List<Music> musics, Music music) {
        return music == null ? -1 : musics.indexOf(music);
    }

    /**
     * The tracks of all the sets, in their order; with distinct each track comes once.
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean distinct) {
        List<Music> musics = new ArrayList<>();
        for (MusicSet set : sets) {
            musics.addAll(PlayerManager.getInstance().getMusicsOf(set));
        }
        return distinct ? new ArrayList<>(new LinkedHashSet<>(musics)) : musics;
    }
}
