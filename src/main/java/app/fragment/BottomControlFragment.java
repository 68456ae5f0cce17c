/*
 * Drives the bottom playback bar on top of MusicControlFragment. initViews gives the inherited
 * buttons their icons and points the left one at favorite toggling and the right one at the queue
 * screen. It also tags views with theme keys. applyThemeAttribute handles the keys it owns (seek
 * bar, favorite icon, divider and container) and passes every other key to the superclass.
 * onMusicInfoChanged keeps the artwork and the favorite button state in step with the track shown.
 */
package app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import image.ImageLoader;

import player.PlayerController;

import theme.Theme;

import util.ColorUtils;
import util.DrawableUtils;
import util.ViewUtils;

import app.util.FavoriteAnimator;

public class BottomControlFragment extends MusicControlFragment {

    /**
     * Sets an empty argument bundle, so getArguments on a fragment made here returns a bundle
     * rather than null.
     */
    public static BottomControlFragment newInstance() {
        BottomControlFragment fragment = new BottomControlFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void onFavoriteClick(View v) {
        PlayerController controller = PlayerController.getInstance();
        // Makes the track a favorite or not any more; the animation plays only when it becomes one.
        if (controller.toggleFavorite(currentMusic)) {
            FavoriteAnimator.getInstance().play(v);
        }
    }

    private void onQueueClick(View v) {
        AndroidUtil.start(activity, QueueListActivity.class);
    }

    @Override
    protected void onMusicInfoChanged(Music music) {
        ImageLoader.displayRoundedTrack(albumImage, music);
        // The selected state picks the state of the favorite selector drawable set in initViews.
        leftButton.setSelected(music.isFavorite());
    }

    @Override
    protected void initViews() {
        previousButton.setImageResource(R.drawable.vector_music_play_previous);
        playPauseButton.setImageResource(R.drawable.vector_play_pause_selector);
        nextButton.setImageResource(R.drawable.vector_music_play_next);
        // The left and right buttons get their click handling here; the three transport buttons
        // get only icons and tags in this method.
        leftButton.setImageResource(R.drawable.vector_bottom_favorite_selector);
        leftButton.setOnClickListener(v -> onFavoriteClick(v));
        rightButton.setImageResource(R.drawable.vector_menu_queue);
        rightButton.setOnClickListener(v -> onQueueClick(v));
        rootView.setTag("bottomControlContainer");
        titleText.setTag("itemTextColor");
        artistText.setTag("itemTextExtraColor");
        previousButton.setTag("itemTextColor");
        playPauseButton.setTag("itemTextColor");
        nextButton.setTag("itemTextColor");
        leftButton.setTag("favoriteIcon");
        rightButton.setTag("itemTextColor");
        // The back control is looked up by id and tagged like the buttons, so the theme pass
        // colors it the same way.
        View view = rootView.findViewById(R.id.main_control_back);
        view.setTag("itemTextColor");
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                // The track is black on a light theme and white otherwise, at alpha 0x33 (about
                // 20% opacity), and the filled part and thumb use the theme color.
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isLightTheme() ? 0x33000000 : 0x33FFFFFF, theme.getThemeColor(), 4));
                seekBar.setThumbColor(theme.getThemeColor());
            }
            // Returns true even for a view that is not a SeekBar, so the superclass never handles
            // this tag.
            return true;
        }
        if ("favoriteIcon".equals(tag)) {
            // The cast needs an ImageView; in initViews only leftButton carries this tag. The list
            // pairs black or white, by theme, with the fixed color 0xFFFF5A5A.
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtils.createColorStateList(theme.isLightTheme() ? Color.BLACK : Color.WHITE, 0xFFFF5A5A));
            return true;
        }
        if ("topDivider".equals(tag)) {
            // Alpha 0x0D is about 5% opacity, giving a faint line of black on light themes and of
            // white on dark ones.
            ViewUtils.setBackground(view, new ColorDrawable(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF));
            return true;
        }
        if ("bottomControlContainer".equals(tag)) {
            // Handling the tag here gives the container a transparent background, and the
            // superclass never sees this tag.
            ViewUtils.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }
}
