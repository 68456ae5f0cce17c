/*
 * Abstract base for a playback control panel that mirrors the player's state and sends user
 * actions back to PlayerController. initView must run first: it binds every view field, registers
 * the click and seek listeners, calls the subclass's initViews hook, then syncs the play/pause
 * state and calls onRefreshUi. After that, the player callbacks onMusicChanged, onToggle and
 * onPositionChanged update the seek bar and labels. The currentMusic field, set only by
 * onMusicChanged, decides whether seeking is allowed and whether position updates are shown or
 * reset. Play/pause, previous and next clicks go to PlayerController, back collapses the enclosing
 * sliding panel, and other bound views open MusicPlayActivity.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import player.DurationFormatter;
import player.PlayerController;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import app.theme.dialog.ThemedIndexFragment;

import free.download.mp3.audio.music.R;

import util.ColorUtils;
import util.DrawableUtils;

import theme.Theme;
import theme.ThemeManager;

/**
 * 底部播放控制面板
 */
public abstract class MusicControlFragment extends ThemedIndexFragment implements View.OnClickListener, SeekBar.OnProgressListener {

    /**
     * The maximum is the track duration, so progress uses the same units as the positions given to
     * onPositionChanged and seekTo.
     */
    protected SeekBar seekBar;
    /**
     * leftButton's selected state follows the current track's favorite flag; playPauseButton's
     * selected state follows the playing flag.
     */
    protected ImageView albumImage, leftButton, playPauseButton, rightButton, nextButton, previousButton;
    protected TextView titleText, artistText, currentTimeText, totalTimeText;
    /**
     * Last non-null track passed to onMusicChanged. It stays null until the first such call, which
     * blocks seeking and makes onPositionChanged show the reset state.
     */
    protected Music currentMusic;

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so the panel keeps showing the previous track.
        if (music != null) {
            seekBar.setMax(music.getDuration());
            totalTimeText.setText(DurationFormatter.format(music.getDuration()));
            // For a track that can't be played, the maximum is still set to its duration, but the
            // bar is disabled and moved back to 0.
            if (!music.isPlayable()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
            } else {
                seekBar.setEnabled(true);
            }
            leftButton.setSelected(music.isFavorite());
            titleText.setText(music.getTitle());
            artistText.setText(music.getArtist());
            currentMusic = music;
            // The subclass hook runs last, so it sees every view and currentMusic already updated.
            onMusicInfoChanged(music);
        }
    }

    protected abstract void onMusicInfoChanged(Music music);

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. The setProgress calls in onPositionChanged report fromUser
        // false, so they don't send seeks back to the player. A track id of -1 also blocks
        // seeking.
        if (fromUser && currentMusic != null && currentMusic.getId() != -1) {
            PlayerController.getInstance().seekTo(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        seekBar = view.findViewById(R.id.main_control_progress);
        seekBar.setOnSeekBarChangeListener(this);
        albumImage = view.findViewById(R.id.main_control_album);
        leftButton = view.findViewById(R.id.main_control_left);
        rightButton = view.findViewById(R.id.main_control_right);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        titleText = view.findViewById(R.id.main_control_title);
        artistText = view.findViewById(R.id.main_control_artist);
        currentTimeText = view.findViewById(R.id.main_control_curr_time);
        totalTimeText = view.findViewById(R.id.main_control_total_time);
        previousButton = view.findViewById(R.id.main_control_previous);
        nextButton = view.findViewById(R.id.main_control_next);

        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_back).setOnClickListener(this);
        albumImage.setOnClickListener(this);
        titleText.setOnClickListener(this);
        artistText.setOnClickListener(this);
        // Set on the root view so touches on empty parts of the panel are consumed here.
        view.setOnTouchListener(MusicControlFragment::consumeTouch);
        // The subclass hook runs after all fields are bound. onToggle then needs playPauseButton
        // to be set already.
        initViews();
        onToggle(PlayerController.getInstance().isPlaying());
        onRefreshUi();
    }

    // Swallows all touches so they do not reach the views beneath the panel.
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    protected abstract void initViews();

    /**
     * Walks up the parents from rootView and acts on the first SlidingUpPanelLayout (collapse) or
     * SlidingBannerLayout (hide) it finds. The walk stops at the first parent that is not a View,
     * and nothing happens if neither layout is an ancestor.
     */
    protected void collapsePanel() {
        View current = rootView;
        while (current != null) {
            if (current instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) current).collapse();
                return;
            } else if (current instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) current).hide();
                return;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Returns true even when the tagged view isn't a SeekBar, so the superclass never handles
        // this tag.
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(0x33FFFFFF, theme.getThemeColor(), 4));
            }
            return true;
        }
        if ("favoriteIcon".equals(tag)) {
            // The cast assumes the tagged view is an ImageView. The tint is a two-color state list
            // built from opaque white and a red.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(0xFFFFFFFF, 0xFFFF5A5A));
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // The final else covers the album image, title and artist, which are the other views given
        // this listener in initView.
        int viewId = v.getId();
        if (viewId == R.id.main_control_play_pause) {
            PlayerController.getInstance().playOrPause();
        } else if (viewId == R.id.main_control_previous) {
            PlayerController.getInstance().previous();
        } else if (viewId == R.id.main_control_next) {
            PlayerController.getInstance().next();
        } else if (viewId == R.id.main_control_back) {
            collapsePanel();
        } else {
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the current player position on the seek bar and time label each time the fragment
        // comes back to the foreground.
        onPositionChanged(PlayerController.getInstance().getCurrentPosition());
    }

    @Override
    public void onToggle(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onPositionChanged(int position) {
        if (currentMusic != null && currentMusic.isPlayable()) {
            // Progress isn't moved while the bar is pressed, so the thumb doesn't jump under the
            // user's finger. The time label still updates.
            if (!seekBar.isPressed()) {
                seekBar.setProgress(position);
            }
            currentTimeText.setText(DurationFormatter.format(position));
        } else {
            seekBar.setProgress(0);
            seekBar.setMax(100);
            currentTimeText.setText(DurationFormatter.format(0L));
        }
    }
}
