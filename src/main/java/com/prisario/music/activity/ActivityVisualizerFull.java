/*
 * Shows a full-screen OpenGL visualizer fed with FFT frames from VisualizerManager. onResume
 * resumes and resets the view, enables capture under this activity's key and registers the
 * listener; onPause undoes these, so frames arrive only while the screen is in front. Tapping the
 * visualizer toggles its type and stores it in preferences. Tapping the outer view closes the
 * screen with a scale-out animation, and onDestroy releases the GL visualizer manager.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import player.PlayerController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.glvisualizer.GLVisualizerManager;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.lb.library.AndroidUtil;

import app.util.MusicPreferences;

import effect.VisualizerManager;

import free.download.mp3.audio.music.R;

import common.WindowUtils;

import theme.Theme;

public class ActivityVisualizerFull extends BaseActivity implements View.OnClickListener, VisualizerManager.Listener {

    public OpenGLVisualizer visualizer;

    /**
     * Opens with a scale-in animation; finish pairs it with the scale-out one.
     */
    public static void start(Activity activity) {
        AndroidUtil.start(activity, ActivityVisualizerFull.class);
        activity.overridePendingTransition(R.anim.b_menu_scale_in, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.b_menu_scale_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visualizer_full;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void onWaveformData(byte[] waveform) {
    }

    @Override
    public void onFftData(byte[] fft) {
        // Each frame is passed with whether the player is playing at that moment.
        visualizer.processFrame(PlayerController.getInstance().isPlaying(), fft);
    }

    @Override
    public void applyTheme(Theme theme) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.glvisualizer_full) {
            finish();
        } else if (v.getId() == R.id.glvisualizer) {
            visualizer.toggle();
            MusicPreferences.getInstance().setGlVisualizer(visualizer.getType());
        }
    }

    @Override
    public void onDestroy() {
        GLVisualizerManager.getInstance().release();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        VisualizerManager.removeListener(this);
        VisualizerManager.setEnabled("ActivityVisualizerFull", false);
        visualizer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        visualizer.onResume();
        visualizer.reset();
        VisualizerManager.setEnabled("ActivityVisualizerFull", true);
        VisualizerManager.addListener(this);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        WindowUtils.setFullScreen(this);
        visualizer = rootView.findViewById(R.id.glvisualizer);
        visualizer.setType(MusicPreferences.getInstance().getGlVisualizer());
        visualizer.setOnClickListener(this);
        findViewById(R.id.glvisualizer_full).setOnClickListener(this);
    }

}
