/*
 * Runs one scan at a time. startScan sets the busy state and calls reloadData, which runs
 * loadInBackground off the main thread. onDataLoaded then shows the song count and posts
 * LibraryChangedEvent. The chosen folders are kept in MusicPreferences as one newline-joined
 * string; ScanSettingActivity edits them and onActivityResult writes them back.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.scan.MusicScanProgressView;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.MusicPreferences;
import common.StatusBarUtils;
import data.PlayerManager;
import event.LibraryChangedEvent;
import free.download.mp3.audio.music.R;
import player.PlayerController;
import theme.Theme;
import util.DimenUtils;
import util.DrawableUtils;
import util.ViewUtils;

/**
 * Reads the device's music into the library (PlayerManager.importMediaStore), keeping to the
 * folders chosen in the scan settings (all folders when none are chosen), and then tells the
 * screens that the library changed.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ScanSettingActivity, matched in onActivityResult.
     */
    private static final int REQUEST_FOLDERS = 1;

    private MusicScanProgressView progressView;
    private TextView messageView;
    private TextView foldersView;
    private View startButton;
    /**
     * True from startScan until onDataLoaded. While true, a second start is ignored and the
     * folders row does nothing.
     */
    private boolean scanning;

    /**
     * Opens the scan screen; with scanNow the scan starts at once.
     */
    public static void start(Activity activity, boolean scanNow) {
        Intent intent = new Intent(activity, ScanMusicActivity.class);
        // Read once in initView to decide whether the scan starts without a tap.
        intent.putExtra("scanNow", scanNow);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scan_music);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        progressView = rootView.findViewById(R.id.scan_music_progress);
        messageView = rootView.findViewById(R.id.scan_music_message);
        foldersView = rootView.findViewById(R.id.scan_music_folders);
        foldersView.setOnClickListener(this);
        startButton = rootView.findViewById(R.id.scan_music_start);
        startButton.setOnClickListener(this);
        // Fills the folders row from the stored setting before any scan can start.
        updateFolders();
        // Only a fresh start honours scanNow, so recreating the screen (for example on rotation)
        // does not start a second scan.
        if (savedInstanceState == null && getIntent().getBooleanExtra("scanNow", false)) {
            startScan();
        }
    }

    /**
     * The folders chosen in the scan settings; empty for all folders.
     */
    private static ArrayList<String> getScanFolders() {
        String folders = MusicPreferences.getInstance().getString("scan_folders", "");
        // An empty stored value gives an empty list, which means all folders. Otherwise the value
        // is split on the same "\n" that onActivityResult joins with, so "a\nb" gives two folders.
        return folders.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(folders.split("\n")));
    }

    private void updateFolders() {
        int count = getScanFolders().size();
        // Zero shows the all-folders text; any other count fills the count into the plural text,
        // e.g. two folders gives scan_x_folders with 2.
        foldersView.setText(count == 0 ? getString(R.string.scan_all_folders) : getString(R.string.scan_x_folders, count));
    }

    private void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        // Disabling the button stops repeat taps until onDataLoaded enables it again.
        startButton.setEnabled(false);
        messageView.setText(R.string.scanning);
        progressView.startAnimation();
        // Goes through requestData(null), so loadInBackground runs on the background executor and
        // onDataLoaded on the main thread.
        reloadData();
    }

    /**
     * Imports the music and reads the queue again; returns the number of songs in the library.
     */
    @Override
    protected Object loadInBackground(Object arg) {
        // Runs off the main thread. The queue is refreshed after the import so it reflects the new
        // library.
        PlayerManager.getInstance().importMediaStore();
        PlayerController.getInstance().refreshQueue();
        // The count is boxed to an Integer, which onDataLoaded casts back for the result text.
        return PlayerManager.getInstance().getSongCount(-1);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        scanning = false;
        progressView.stopAnimation();
        startButton.setEnabled(true);
        messageView.setText(getString(R.string.scan_result, (Integer) result));
        // Reaches every PlayerController listener, so other open screens can reload their lists.
        postEvent(new LibraryChangedEvent());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_music_start) {
            startScan();
        } else if (v.getId() == R.id.scan_music_folders && !scanning) {
            // The current choice is passed in so the settings screen opens with it.
            ScanSettingActivity.start(this, getScanFolders(), REQUEST_FOLDERS);
        }
    }

    /**
     * Keeps the folders chosen in the scan settings for the next scans.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDERS && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
            // A result without a list stores an empty value, which getScanFolders reads as all
            // folders.
            MusicPreferences.getInstance().putString("scan_folders", paths == null ? "" : TextUtils.join("\n", paths));
            updateFolders();
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Returning true marks a tag as handled here. Unknown tags fall through to the base
        // handling.
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(theme.getThemeColor());
            return true;
        } else if ("scanButton".equals(tag)) {
            // A stroked selector with a 4 dp corner and a 1.5 dp stroke in the theme colour, with
            // the pressed colour on touch.
            ViewUtils.setBackground(view, DrawableUtils.createStrokeSelector(DimenUtils.dpToPx(this, 4),
                    DimenUtils.dpToPx(this, 1.5f), theme.getThemeColor(), theme.getPressedColor()));
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }
}
