package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.fragment.FullLyricFragment;
import app.fragment.PlayContentFragment;
import app.fragment.PlayControlFragment;
import app.util.MusicPreferences;
import common.StatusBarUtils;
import free.download.mp3.audio.music.R;
import menu.MusicItemMenu;
import effect.VisualizerManager;
import player.PlayerController;

/**
 * The now-playing screen: the track's title and artist over the cover and lyric pages
 * (PlayContentFragment) and the transport controls (PlayControlFragment); "more" opens the playing
 * song's menu (MusicItemMenu). The full-screen lyric
 * page (FullLyricFragment) is shown over them on demand; back closes it first. While the screen is
 * in front and the sound effect is on, the visualizer's FFT frames go to the cover page.
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, VisualizerManager.Listener {

    private static final String TAG_CONTENT = "play_content";
    private static final String TAG_CONTROL = "play_control";
    private static final String TAG_LYRIC = "full_lyric";

    private TextView titleView;
    private TextView artistView;
    private PlayContentFragment contentFragment;
    private boolean resumed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        rootView.findViewById(R.id.music_play_back).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_more).setOnClickListener(this);
        titleView = rootView.findViewById(R.id.music_play_title);
        artistView = rootView.findViewById(R.id.music_play_artist);
        FragmentManager manager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            contentFragment = new PlayContentFragment();
            manager.beginTransaction()
                    .add(R.id.music_play_content, contentFragment, TAG_CONTENT)
                    .add(R.id.music_play_control, new PlayControlFragment(), TAG_CONTROL)
                    .commitNow();
        } else {
            contentFragment = (PlayContentFragment) manager.findFragmentByTag(TAG_CONTENT);
        }
        onMusicChanged(PlayerController.getInstance().getCurrentMusic());
    }

    @Override
    public void onMusicChanged(Music music) {
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_play_back) {
            onBackPressed();
        } else if (v.getId() == R.id.music_play_more) {
            new MusicItemMenu(this, PlayerController.getInstance().getCurrentMusic()).show(v);
        }
    }

    /**
     * Shows the full-screen lyric page, or hides it when it shows. The lyric page of the content
     * scrolls only while the full-screen one is hidden.
     */
    public void toggleLyric() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment lyric = manager.findFragmentByTag(TAG_LYRIC);
        boolean show = lyric == null || lyric.isHidden();
        if (lyric == null) {
            manager.beginTransaction().add(R.id.music_play_full_lyric, new FullLyricFragment(), TAG_LYRIC).commit();
        } else if (show) {
            manager.beginTransaction().show(lyric).commit();
        } else {
            manager.beginTransaction().hide(lyric).commit();
        }
        if (contentFragment != null) {
            contentFragment.refreshLyricScroll(!show);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment lyric = getSupportFragmentManager().findFragmentByTag(TAG_LYRIC);
        if (lyric != null && !lyric.isHidden()) {
            toggleLyric();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Captures the visualizer while the screen is in front and the sound effect is on, and stops
     * it otherwise.
     */
    public void refreshEffect() {
        VisualizerManager.setEnabled("MusicPlayActivity", resumed && MusicPreferences.getInstance().isEffectEnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        VisualizerManager.addListener(this);
        refreshEffect();
    }

    @Override
    protected void onPause() {
        resumed = false;
        VisualizerManager.removeListener(this);
        refreshEffect();
        super.onPause();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void onWaveformData(byte[] waveform) {
    }

    @Override
    public void onFftData(byte[] fft) {
        if (contentFragment != null) {
            contentFragment.setLrcBytes(fft);
        }
    }
}
