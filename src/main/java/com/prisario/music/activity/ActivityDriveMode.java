/*
 * Drive-mode player screen with large controls that forward taps to the PlayerController singleton
 * and mirror its state. initData keeps the screen on and lets it show over the lock screen.
 * initView sizes the buttons according to the "show_forward_backward" preference and the
 * orientation, then pulls the current track, play state and position so the screen is correct
 * before any callback arrives. onMusicChanged, onToggle and onPositionChanged then keep the
 * labels, buttons and seek bar in sync. startDriveMode is the entry point, and it goes through the
 * warning screen while the drive-warning preference is set.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import player.DurationFormatter;
import player.PlayerController;

import playmode.PlayControlUtil;

import theme.Theme;
import theme.ThemeManager;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import utils.IntParser;
import util.ToastUtils;
import util.ViewUtils;

import app.util.FavoriteAnimator;
import app.util.MusicPreferences;
import app.util.MusicShareUtils;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.OnProgressListener {

	/**
	 * Remembered so onMusicChanged can tell a new track from an update to the same one, and so the
	 * favorite button knows what to toggle.
	 */
	private Music currentMusic;
	private TextView titleView;
	private TextView artistView;
	private ImageView playPauseButton;
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar progressBar;
	private ImageView favoriteButton;

	/**
	 * Opens ActivityDriveRemind while the drive-warning preference is true. That screen clears the
	 * preference when confirmed, so later calls open drive mode directly.
	 */
	public static void startDriveMode(Context context) {
		Class<? extends android.app.Activity> cls;
		if (MusicPreferences.getInstance().isDriveWarning()) {
			cls = ActivityDriveRemind.class;
		} else {
			cls = ActivityDriveMode.class;
		}
		AndroidUtil.start(context, cls);
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		titleView = rootView.findViewById(R.id.drive_mode_title);
		artistView = rootView.findViewById(R.id.drive_mode_artist);
		playPauseButton = rootView.findViewById(R.id.drive_mode_play_pause);
		leftButton = rootView.findViewById(R.id.drive_mode_left);
		rightButton = rootView.findViewById(R.id.drive_mode_right);
		favoriteButton = rootView.findViewById(R.id.drive_mode_favorite);
		rootView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
		rootView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
		rootView.findViewById(R.id.drive_mode_previous).setOnClickListener(this);
		rootView.findViewById(R.id.drive_mode_next).setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);

		progressBar = rootView.findViewById(R.id.music_play_progress);
		progressBar.setOnSeekBarChangeListener(this);
		currentTimeView = rootView.findViewById(R.id.music_play_curr_time);
		totalTimeView = rootView.findViewById(R.id.music_play_total_time);
		View previous = rootView.findViewById(R.id.drive_mode_previous);
		View next = rootView.findViewById(R.id.drive_mode_next);
		LinearLayout.LayoutParams playParams = (LinearLayout.LayoutParams) playPauseButton.getLayoutParams();
		LinearLayout.LayoutParams prevParams = (LinearLayout.LayoutParams) previous.getLayoutParams();
		LinearLayout.LayoutParams nextParams = (LinearLayout.LayoutParams) next.getLayoutParams();
		int orientation = getResources().getConfiguration().orientation;

		// With forward and backward buttons shown, the play/pause and skip buttons shrink in
		// portrait to make room: 88dp and 64dp. In landscape their sizes are left as the layout
		// defines them.
		if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				int playSize = DimenUtils.dpToPx(this, 88.0f);
				int otherSize = DimenUtils.dpToPx(this, 64.0f);
				playParams.width = playSize;
				playParams.height = playSize;
				prevParams.width = otherSize;
				prevParams.height = otherSize;
				nextParams.width = otherSize;
				nextParams.height = otherSize;
				int max = DimenUtils.dpToPx(this, 14.0f);
				int min = DimenUtils.dpToPx(this, 10.0f);
				int y = DimenUtils.dpToPx(this, 12.0f);
				// The padding is larger on the side that faces the play button, so the previous
				// and next icons sit toward the outer edges.
				previous.setPadding(min, y, max, y);
				next.setPadding(max, y, min, y);
			}

			ImageView forward = rootView.findViewById(R.id.drive_mode_forward);
			forward.setImageResource(DurationFormatter.getForwardIcon());
			forward.setOnClickListener(this);
			ImageView backward = rootView.findViewById(R.id.drive_mode_backward);
			backward.setImageResource(DurationFormatter.getBackwardIcon());
			backward.setOnClickListener(this);
		} else {
			// Without the seek-step buttons the controls are bigger in every orientation: 96dp for
			// play/pause and 88dp for previous and next. The forward and backward views are
			// removed from the layout.
			int playSize = DimenUtils.dpToPx(this, 96.0f);
			int otherSize = DimenUtils.dpToPx(this, 88.0f);
			prevParams.width = otherSize;
			prevParams.height = otherSize;
			nextParams.width = otherSize;
			nextParams.height = otherSize;
			playParams.width = playSize;
			playParams.height = playSize;
			int min = DimenUtils.dpToPx(this, 12.0f);
			int max = DimenUtils.dpToPx(this, 18.0f);
			int top = DimenUtils.dpToPx(this, 18.0f);
			int bottom = DimenUtils.dpToPx(this, 18.0f);
			previous.setPadding(min, top, max, bottom);
			next.setPadding(max, top, min, bottom);
			rootView.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
			rootView.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
		}

		onMusicChanged(PlayerController.getInstance().getCurrentMusic());
		onToggle(PlayerController.getInstance().isPlaying());
		applyTheme();
		// This runs after onMusicChanged has set the bar's max, so the initial position falls
		// within range.
		onPositionChanged(PlayerController.getInstance().getCurrentPosition());
	}

	@Override
	public void applyTheme() {
		Theme theme = ThemeManager.getInstance().getTheme();
		PlayControlUtil.updateShuffleButton(leftButton, theme.isLightTheme());
		PlayControlUtil.updateLoopButton(rightButton, theme.isLightTheme());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_drive_mode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drive_mode_backward:
			PlayerController.getInstance().seekBy(DurationFormatter.getBackwardStep());
			break;
		case R.id.drive_mode_close:
			onBackPressed();
			break;
		case R.id.drive_mode_favorite:
			// A missing track or one with id -1 can't be favorited, so the user gets a toast
			// instead. The animation plays only when toggleFavorite returns true.
			if (currentMusic != null && currentMusic.getId() != -1) {
				if (PlayerController.getInstance().toggleFavorite(this.currentMusic)) {
					FavoriteAnimator.getInstance().play(v);
				}

			} else {
				ToastUtils.show(this, R.string.list_is_empty);
			}
			break;
		case R.id.drive_mode_forward:
			PlayerController.getInstance().seekBy(DurationFormatter.getForwardStep());
			break;
		case R.id.drive_mode_left:
			// The left and right buttons each move to the next mode in their own cycle, shuffle
			// and loop, rather than switching to a fixed mode.
			PlayerController.getInstance().setPlayMode(PlayControlUtil.nextShuffleMode());
			break;
		case R.id.drive_mode_next:
			PlayerController.getInstance().next();
			break;
		case R.id.drive_mode_play_pause:
			PlayerController.getInstance().playOrPause();
			break;
		case R.id.drive_mode_previous:
			PlayerController.getInstance().previous();
			break;
		case R.id.drive_mode_queue:
			AndroidUtil.start(this, QueueListActivity.class);
			break;
		case R.id.drive_mode_right:
			PlayerController.getInstance().setPlayMode(PlayControlUtil.nextLoopMode());
			break;
		default:
			break;
		}
	}

	@Override
	public void onPositionChanged(int position) {
		// The time label always follows playback, but the bar is not moved while the user is
		// pressing it, so playback ticks don't pull the thumb away from the finger.
		currentTimeView.setText(DurationFormatter.format(position));
		if (progressBar.isPressed()) {
			return;
		}
		progressBar.setProgress(position);
	}

	@Override
	public void onToggle(boolean isPlaying) {
		playPauseButton.setSelected(isPlaying);
	}

	@Override
	public void onMusicChanged(Music music) {
		super.onMusicChanged(music);
		// Progress and elapsed time are reset to zero only when the track actually changes, so a
		// repeat call for the same track, such as after a favorite toggle, keeps the current
		// position.
		boolean sameMusic = IntParser.isSameMusic(currentMusic, music);
		currentMusic = music;
		titleView.setText(music.getTitle());
		artistView.setText(music.getArtist());
		favoriteButton.setSelected(music.isFavorite());
		if (!sameMusic) {
			progressBar.setProgress(0);
			currentTimeView.setText(DurationFormatter.format(0L));
		}
		totalTimeView.setText(DurationFormatter.format(music.getDuration()));
		// The bar's range is the track duration in the same units that seekTo and
		// onPositionChanged use; the bar is disabled for a track with id -1.
		progressBar.setMax(music.getDuration());
		progressBar.setEnabled(music.getId() != -1);

	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
		MusicShareUtils.showWhenLocked(this);
		MusicShareUtils.setKeepScreenOn(this, true);
		return super.initData(savedInstanceState);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// When a drag starts, the bar is resynced to the real playback position.
		onPositionChanged(PlayerController.getInstance().getCurrentPosition());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek; the setProgress calls from onPositionChanged report
		// fromUser false, so they don't feed back into seekTo.
		if (fromUser) {
			PlayerController.getInstance().seekTo(progress);
		}
	}

	@Override
	public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
		if ("favorite".equals(tag)) {
			// The favorite icon is tinted with the text color when unselected and a fixed opaque
			// color when selected. The tint goes on favoriteButton, while the ripple background
			// goes on the tagged view.
			ColorStateList stateList = ColorUtils.createColorStateList(theme.getTextColor(), 0xFFFF5A5A);
			ImageViewCompat.setImageTintList(favoriteButton, stateList);
			ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
			return true;
		} else if ("seekBar".equals(tag)) {
			int radius = DimenUtils.dpToPx(this, 8.0f);
			SeekBar seek = (SeekBar) view;
			int trackColor;
			if (theme.isLightTheme()) {
				// The unfilled track is a translucent black on light themes and a translucent
				// white on dark ones; the filled part and the thumb use the theme color.
				trackColor = 0x1A000000;
			} else {
				trackColor = 0x29FFFFFF;
			}
			seek.setProgressDrawable(DrawableUtils.createProgressDrawable(trackColor, theme.getThemeColor(), radius));
			seek.setThumbColor(theme.getThemeColor());
			return true;
		} else if ("imageButton".equals(tag)) {
			ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
			if (view instanceof ImageView) {
				ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF));
			}
			return true;
		} else if ("imageButton2".equals(tag)) {
			ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
			return true;
		} else if ("playThemeColor".equals(tag)) {
			ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
			int ringColor;
			if (theme.isLightTheme()) {
				ringColor = 0x66000000;
			} else {
				ringColor = 0x66FFFFFF;
			}
			// The play button gets a translucent ring with a 10-pixel stroke (raw pixels, not dp)
			// around a circular ripple.
			ViewUtils.setBackground(view, createRippleDrawable(10, ringColor, theme.getPressedColor()));
			return true;
		} else if ("modeButton".equals(tag)) {
			ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
			// When the seek-step buttons are hidden, the mode buttons get a faint filled
			// background; otherwise the background is transparent apart from the ripple.
			if (!MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
				int backgroundColor;
				if (theme.isLightTheme()) {
					backgroundColor = 0x10000000;
				} else {
					backgroundColor = 0x10FFFFFF;
				}
				ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(backgroundColor, theme.getPressedColor()));
			} else {
				ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
			}
		}
		// The "modeButton" branch has no early return, so super.applyThemeAttribute also runs for
		// those views; every other matched tag returns before reaching this line.
		return super.applyThemeAttribute(theme, tag, view);

	}

	/**
	 * The oval GradientDrawable has a stroke and no fill, so only a ring is drawn. The oval
	 * ShapeDrawable serves as the ripple mask, which clips the touch ripple to a circle.
	 */
	public Drawable createRippleDrawable(int strokeWidth, int strokeColor, int rippleColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		gradientDrawable.setStroke(strokeWidth, strokeColor);
		ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
		return new RippleDrawable(ColorStateList.valueOf(rippleColor), gradientDrawable, shapeDrawable);

	}

}
