/*
 * Runs the playback control panel: seek bar with current and total time, a track counter,
 * play/pause, previous/next, optional skip-forward/backward buttons, shuffle and loop mode,
 * favourite, the queue screen and a tempo dialog. Clicks and user seeks go to the PlayerController
 * singleton. Player callbacks (onMusicChanged, onPositionChanged, onToggle, onReset, onRefreshUi)
 * and events update the widgets. Every widget is assigned in initView, and most callbacks use them
 * without null checks, so initView must run first. applyThemeAttribute styles the seek bar and
 * play button by tag.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import player.DurationFormatter;
import player.PlaybackState;
import player.PlayerController;

import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import playmode.PlayControlUtil;

import app.theme.dialog.ThemedIndexFragment;

import free.download.mp3.audio.music.R;

import event.MusicChangeEvent;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import util.ToastUtils;
import util.ViewUtils;

import theme.Theme;
import theme.ThemeManager;

import app.dialog.TempoDialog;

import app.util.FavoriteAnimator;
import app.util.MusicPreferences;

public class PlayControlFragment extends ThemedIndexFragment implements View.OnClickListener, SeekBar.OnProgressListener {
    private TextView totalTimeText;
    private SeekBar progressBar;
    private ImageView favouriteButton;
    private TextView curTimeText;
    private TextView countText;
    private ImageView playPauseButton;
    private ImageView modeRandomButton;
    private ImageView modeLoopButton;

    /**
     * The track the favourite button acts on; set from the player in initView and replaced on each
     * non-null onMusicChanged.
     */
    private Music currentMusic;
    /**
     * Stays null until initView runs, so onEvent checks it before use.
     */
    private ImageView tempoButton;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // onPositionChanged does not move the bar while it is pressed, so once the finger lifts
        // the bar and label are snapped to the player's actual position.
        onPositionChanged(PlayerController.getInstance().getCurrentPosition());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    private void updateCountText() {
        int count = PlayerController.getInstance().getMusicCount();
        int index = PlayerController.getInstance().getPlayPosition();
        // Shifts the position to one-based only when the list has tracks: position 0 of 10 shows
        // "1/10", while an empty list keeps the raw index, so position 0 shows "0/0".
        index = count > 0 ? index + 1 : index;
        countText.setText(index + "/" + count);
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so the panel keeps showing the previous track's values.
        if (music != null) {
            currentMusic = music;
            // The bar's range is the track duration, so progress values use the same units as
            // player positions and seekTo.
            progressBar.setMax(music.getDuration());
            onPositionChanged(PlayerController.getInstance().getCurrentPosition());
            totalTimeText.setText(DurationFormatter.format(music.getDuration()));
            favouriteButton.setSelected(music.isFavorite());
            updateCountText();
        }
    }

    @Override
    public void onRefreshUi() {
        updateCountText();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user seek the player; progress set by code is ignored.
        if (fromUser) {
            PlayerController.getInstance().seekTo(progress);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_control;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        curTimeText = view.findViewById(R.id.music_play_curr_time);
        totalTimeText = view.findViewById(R.id.music_play_total_time);
        progressBar = view.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);

        countText = view.findViewById(R.id.control_count);
        playPauseButton = view.findViewById(R.id.control_play_pause);
        favouriteButton = view.findViewById(R.id.control_favourite);
        modeRandomButton = view.findViewById(R.id.control_mode_random);
        modeLoopButton = view.findViewById(R.id.control_mode_loop);

        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeRandomButton.setOnClickListener(this);
        modeLoopButton.setOnClickListener(this);

        view.findViewById(R.id.control_previous).setOnClickListener(this);
        view.findViewById(R.id.control_next).setOnClickListener(this);
        view.findViewById(R.id.control_queue).setOnClickListener(this);
        tempoButton = view.findViewById(R.id.music_play_tempo);
        // The tempo button exists only on Android 6.0 (API 23, M) and later; on older versions it
        // is hidden and gets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempoButton.setVisibility(View.VISIBLE);
            tempoButton.setOnClickListener(this);
            // Tints the icon from a state list built from white and the theme colour, so its look
            // follows the selected state that tempo events set.
            ImageViewCompat.setImageTintList(tempoButton, ColorUtils.createColorStateList(Color.WHITE, ThemeManager.getInstance().getTheme().getThemeColor()));
            // Runs the current tempo info through onEvent so the button's highlight is correct
            // before any tempo event arrives.
            onEvent(PlaybackState.getTempoInfo());
        } else {
            tempoButton.setVisibility(View.GONE);
        }
        // The skip buttons show only when the "show_forward_backward" preference is on (default
        // off). Their icons, like their step sizes in onClick, come from DurationFormatter.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView button = view.findViewById(R.id.control_forward);
            button.setImageResource(DurationFormatter.getForwardIcon());
            button.setOnClickListener(this);
            button = view.findViewById(R.id.control_backward);
            button.setImageResource(DurationFormatter.getBackwardIcon());
            button.setOnClickListener(this);
        } else {
            view.findViewById(R.id.control_forward).setVisibility(View.GONE);
            view.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        // Initial state is read from the player, not from a callback: current track, play state,
        // then the mode buttons through onReset.
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        onToggle(PlayerController.getInstance().isPlaying());
        onReset();
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Tags are matched by string. Returning true marks the view as styled; any other tag falls
        // through to the base class.
        if ("seekBar".equals(tag)) {
            // Builds an 8dp track whose background is white at alpha 0x33 (about 20%) and whose
            // filled part and thumb use the theme colour.
            int thickness = DimenUtils.dpToPx(activity, 8f);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x33ffffff, theme.getThemeColor(), thickness));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("playPauseButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(theme.getThemeColor(), 0x33ffffff));
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.control_play_pause) {
            PlayerController.getInstance().playOrPause();
        } else if (id == R.id.control_next) {
            PlayerController.getInstance().next();
        } else if (id == R.id.control_previous) {
            PlayerController.getInstance().previous();
        } else if (id == R.id.control_forward) {
            PlayerController.getInstance().seekBy(DurationFormatter.getForwardStep());
        } else if (id == R.id.control_backward) {
            PlayerController.getInstance().seekBy(DurationFormatter.getBackwardStep());
        } else if (id == R.id.control_queue) {
            AndroidUtil.start(activity, QueueListActivity.class);
        } else if (id == R.id.control_mode_random) {
            PlayerController.getInstance().setPlayMode(PlayControlUtil.nextShuffleMode());
        } else if (id == R.id.control_mode_loop) {
            PlayerController.getInstance().setPlayMode(PlayControlUtil.nextLoopMode());
        } else if (id == R.id.control_favourite) {
            // The heart animation plays before the empty-list check, so it still runs when the
            // toast is shown and nothing is toggled.
            FavoriteAnimator.getInstance().play(favouriteButton);
            if (PlayerController.getInstance().getMusicCount() == 0) {
                ToastUtils.show(activity, R.string.list_is_empty);
                return;
            }
            // Toggles the track last stored in currentMusic, not one read fresh from the player.
            PlayerController.getInstance().toggleFavorite(currentMusic);
        } else if (id == R.id.music_play_tempo) {
            TempoDialog.newInstance().show(getParentFragmentManager(), null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the track counter, since the queue may have changed while the fragment was
        // paused.
        onRefreshUi();
    }

    @Override
    public void onToggle(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicChangeEvent) {
            Music music = ((MusicChangeEvent) event).getMusic();
            // Only the bar's range and the total-time label change here; position, favourite state
            // and the counter are left to the other callbacks.
            progressBar.setMax(music.getDuration());
            totalTimeText.setText(DurationFormatter.format(music.getDuration()));
        } else if (event instanceof PlaybackState.TempoInfo) {
            PlaybackState.TempoInfo tempoInfo = (PlaybackState.TempoInfo) event;
            // Tempo events can arrive before initView has assigned the button.
            if (tempoButton != null) {
                // Highlight the tempo button when speed or pitch is moved away from the middle value
                boolean speedChange = Math.abs(tempoInfo.getSpeedProgress() - 0.5f) > 0.001f;
                // The 0.001 tolerance avoids exact float comparison: speed 0.5 and pitch 0.5 leave
                // the button unselected, while speed 0.52 selects it.
                boolean pitchChange = Math.abs(tempoInfo.getPitchProgress() - 0.5f) > 0.001f;
                boolean selected = speedChange || pitchChange;
                tempoButton.setSelected(selected);
            }
        }
    }

    @Override
    public void onReset() {
        // Both mode buttons are redrawn with false as the second argument.
        PlayControlUtil.updateShuffleButton(modeRandomButton, false);
        PlayControlUtil.updateLoopButton(modeLoopButton, false);
    }

    @Override
    public void onPositionChanged(int position) {
        curTimeText.setText(DurationFormatter.format(position));
        // The time label always updates, but the bar is left alone while pressed so the thumb does
        // not jump away from the user's finger mid-drag.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(position);
        }
    }
}
