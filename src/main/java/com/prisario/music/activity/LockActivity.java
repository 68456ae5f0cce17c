/*
 * Lock-screen player that shows the time and date, the current song's title, artist, cover, lyrics
 * and progress, and sends button and seek-bar actions to PlayerController. A LockScreenController
 * is created in initData with the saved time format and follows the activity's lifecycle: it
 * starts in onStart, stops in onStop, handles new intents and is released in onDestroy. It reports
 * back through the listener interface this activity implements. initView fills the views from the
 * player's current state straight away. Back presses are ignored, and sliding the drag layout away
 * ends the activity.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import player.DurationFormatter;
import player.PlayerController;

import com.bumptech.glide.Glide;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import playmode.PlayControlUtil;

import free.download.mp3.audio.music.R;

import common.AppContext;
import util.DimenUtils;
import util.DrawableUtils;
import utils.IntParser;
import common.StatusBarUtils;

import cover.MusicCoverUtils;

import lockscreen.LockScreenController;
import lockscreen.LockScreenListener;

import app.lyric.LyricLoader;

import menu.MusicMenu;

import theme.Theme;
import theme.ThemeManager;

import app.dialog.LockScreenQueueDialog;

import app.util.MusicPreferences;

/**
 * 锁屏歌词界面, 播放控制, 歌词的显示和更新等
 */
public class LockActivity extends BaseActivity implements OnClickListener, SeekBar.OnProgressListener, LockScreenListener {
    /**
     * Lyric text size and highlight colour come from preferences in applyLyricStyle, and the
     * current line follows onPositionChanged.
     */
    private LyricView lyricView;
    private ImageView albumView;
    private TextView timeView;
    private TextView dateView;
    private TextView titleView;
    private TextView artistView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private ImageView randomModeButton;
    private ImageView loopModeButton;
    private ImageView playPauseButton;
    private View lineView;
    private Music currentMusic;
    private DragDismissLayout dragLayout;
    private LockScreenController lockController;

    /**
     * Back is swallowed, so the slide-away gesture set up in initView is the way this screen
     * closes itself.
     */
    @Override
    public void onBackPressed() {	}

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The controller gets this activity as its listener before init, and its lifecycle calls
        // below all assume it was built here.
        lockController = new LockScreenController(this, MusicPreferences.getInstance().getLockTimeFormat());
        lockController.setListener(this);
        lockController.init();
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lockController.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lockController.stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lockController.handleNewIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lockController.release();
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        currentTimeView = findViewById(R.id.lock_curr_time);
        totalTimeView = findViewById(R.id.lock_total_time);
        progressBar = findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);

        albumView = findViewById(R.id.lock_play_album);
        timeView = findViewById(R.id.lock_time);
        dateView = findViewById(R.id.lock_date);
        titleView = findViewById(R.id.lock_play_title);
        artistView = findViewById(R.id.lock_play_artist);
        lyricView = findViewById(R.id.lock_play_lrc);
        randomModeButton = findViewById(R.id.control_mode_random);
        loopModeButton = findViewById(R.id.control_mode_loop);
        playPauseButton = findViewById(R.id.control_play_pause);
        lineView = findViewById(R.id.lock_line);
        findViewById(R.id.control_previous).setOnClickListener(this);
        findViewById(R.id.control_next).setOnClickListener(this);
        findViewById(R.id.lock_more).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        randomModeButton.setOnClickListener(this);
        loopModeButton.setOnClickListener(this);
        rootView.findViewById(R.id.lock_play_queue).setOnClickListener(this);
        dragLayout = findViewById(R.id.pull);// 滑动退出
        // A finished slide hides the dragged view and then ends the activity.
        dragLayout.setOnSlideCompleteListener(new DragDismissLayout.OnSlideCompleteListener() {//设置滑出后的界面处理
            @Override
            public void onSlideComplete(View v) {
                v.setVisibility(View.GONE);
                AndroidUtil.end(LockActivity.this);
            }
        });
        // The views are filled from the player's current state instead of waiting for the first
        // callback; onMusicChanged reads music without a null check, so a current song must exist.
        onMusicChanged(PlayerController.getInstance().getCurrentMusic());
        setPlaying(PlayerController.getInstance().isPlaying());
        onPositionChanged(PlayerController.getInstance().getCurrentPosition());
        updateModeButtons();
        applyLyricStyle();
    }

    private void applyLyricStyle() {
	    if (lyricView != null) {
            lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock_more) {
            new MusicMenu(this).show(v);
        } else if (id == R.id.lock_play_queue) {
            LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (id == R.id.control_next) {
            PlayerController.getInstance().next();
        } else if (id == R.id.control_play_pause) {
            PlayerController.getInstance().playOrPause();
        } else if (id == R.id.control_previous) {
            PlayerController.getInstance().previous();
        } else if (id == R.id.control_mode_random) {
            PlayerController.getInstance().setPlayMode(PlayControlUtil.nextShuffleMode());
        } else if (id == R.id.control_mode_loop) {
            PlayerController.getInstance().setPlayMode(PlayControlUtil.nextLoopMode());
        }
    }

    /**
     * 设置播放暂停按钮状态
     */
    @Override
    public void setPlaying(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    /**
     * 切换歌曲时更新歌曲信息、封面和歌词
     */
    @Override
    public void onMusicChanged(Music music) {
        // The progress resets to zero only when isSameMusic says the song differs, so a repeated
        // callback for the same song keeps its position. The title, duration and cover are
        // refreshed either way.
        boolean changed = !IntParser.isSameMusic(music, currentMusic);
        currentMusic = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        progressBar.setMax(music.getDuration());
        totalTimeView.setText(DurationFormatter.format(music.getDuration()));
        if (changed) {
            progressBar.setProgress(0);
            currentTimeView.setText(DurationFormatter.format(0));
        }
        // The "lock_background" preference, 1 by default, chooses between loading the song's
        // cover, with default_lock as the placeholder and error image, and a plain theme
        // placeholder colour.
        if (MusicPreferences.getInstance().getInt("lock_background", 1) == 1) {
            Glide.with(LockActivity.this).load(MusicCoverUtils.coverPath(currentMusic)).placeholder(R.drawable.default_lock).error(R.drawable.default_lock).dontAnimate().into(albumView);
        } else {
            MusicCoverUtils.setCoverColor(albumView, ThemeManager.getInstance().getTheme().getCoverPlaceholderColor());
        }
        LyricLoader.showLyricWithHint(lyricView, music);
    }

    /**
     * Seek-bar tracking switches this on and off, so dragging the bar is not taken for the
     * slide-away gesture.
     */
    public void setDragInterceptEnabled(boolean disallowIntercept) {
        if (dragLayout != null) {
            dragLayout.setDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * 播放进度变化时调用的方法
     */
    @Override
    public void onPositionChanged(int position) {
        if (null != lyricView) {
            lyricView.setCurrentTime(position);
        }
        if (!progressBar.isPressed()) { // 如果拖动进度条就不设置值
            progressBar.setProgress(position);
        }
        // The time label updates even while the bar is pressed, so it keeps following playback
        // during a drag.
        currentTimeView.setText(DurationFormatter.format(position));
    }

    @Override
    public void updateModeButtons() {
        // false is passed to both helpers here, and the buttons are refreshed after every mode
        // change the controller reports.
        PlayControlUtil.updateShuffleButton(randomModeButton, false);
        PlayControlUtil.updateLoopButton(loopModeButton, false);
    }

    /**
     * 加载日期和时间时调用的方法
     */
    @Override
    public void updateDateTime(String date, String time) {
        dateView.setText(date);
        timeView.setText(time);
        if (lineView != null) {
            // The line under the date is as wide as the date text plus 10dp and 1px tall, with
            // margins of 10dp on the left and 4dp on top. For example, 200px of text at density 2
            // gives a width of 220px.
            int length = (int) dateView.getPaint().measureText(dateView.getText().toString());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length + DimenUtils.dpToPx(this, 10), 1);
            params.leftMargin = DimenUtils.dpToPx(this, 10);
            params.topMargin = DimenUtils.dpToPx(this, 4);
            lineView.setLayoutParams(params);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        StatusBarUtils.setLightStatusBar(this, false);
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            int progressColor = theme.getThemeColor();
            int radius = DimenUtils.dpToPx(LockActivity.this, 8);
            SeekBar seekBar = (SeekBar) view;
            // The progress colour and the thumb colour both take the theme colour; the track uses
            // a fixed background colour with 8dp corners.
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, progressColor, radius));
            seekBar.setThumbColor(progressColor);
            return true;
        }
        // Other tags return false without reaching the base class's theming.
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setDragInterceptEnabled(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so the setProgress calls made in onPositionChanged do not send a
        // seek back to the player.
        if (fromUser) {
            PlayerController.getInstance().seekTo(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setDragInterceptEnabled(false);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        // NEW_TASK lets a non-activity context start this screen, and EXCLUDE_FROM_RECENTS keeps
        // it out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If the first start throws, it is retried from the app's current activity; when there
            // is none, the lock screen is not shown.
            Context currentActivity = AppContext.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.startActivity(intent);
            }
        }
    }
}
