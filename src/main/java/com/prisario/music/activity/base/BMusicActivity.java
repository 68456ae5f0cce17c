package com.prisario.music.activity.base;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.theme.dialog.MusicThemeListener;
import app.util.RingtoneHelper;
import common.ScreenUtils;
import common.StatusBarUtils;
import data.BackgroundExecutor;
import player.PlayerController;
import theme.ThemeTagHandler;
import theme.Theme;
import theme.ThemeManager;
import util.MainThreadExecutor;

/**
 * The base of the screens. onCreate reads the extras (initData(Bundle); true ends the screen), sets
 * the theme's style, inflates getLayoutId() into rootView, sets up the views (initView), styles the
 * window and the views with the current theme, the screen handling the view tags first, and
 * registers the screen with PlayerController until it is destroyed. requestData runs a background
 * load whose result comes back on the main thread.
 */
public abstract class BMusicActivity extends AppCompatActivity implements MusicThemeListener, ThemeTagHandler {

    protected View rootView;
    protected boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean initApp = shouldInitApp();
        boolean stop = initApp && initData(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (!initApp) {
            stop = initData(savedInstanceState);
        }
        if (stop) {
            finish();
            return;
        }
        Theme theme = ThemeManager.getInstance().getTheme();
        int themeId = getThemeId(theme);
        if (themeId != 0) {
            setTheme(themeId);
        }
        isLandscape = ScreenUtils.isLandscape(this);
        setContentView(createContentView());
        initView(rootView, savedInstanceState);
        initData();
        if (isStatusBarTransparent()) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            StatusBarUtils.applyStatusBar(getWindow(), Color.TRANSPARENT, theme.getStatusBarStyle() != 0);
        }
        onViewsCreated();
        applyTheme(theme);
        applyTheme();
        PlayerController.getInstance().registerListener(this);
    }

    /**
     * Sets the ringtone that waited for the write-settings grant, when the user comes back with it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RingtoneHelper.resumePendingRingtone();
    }

    @Override
    protected void onDestroy() {
        PlayerController.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    /**
     * A new orientation rebuilds the views through recreateLayout and styles the new ones; other
     * changes leave the views as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtils.isLandscape(newConfig);
        if (landscape != isLandscape) {
            isLandscape = landscape;
            recreateLayout(false);
            onViewsCreated();
            applyTheme(ThemeManager.getInstance().getTheme());
        }
    }

    /**
     * The layout the screen is inflated from; it may depend on isLandscape.
     */
    protected abstract int getLayoutId();

    /**
     * Inflates getLayoutId() into rootView and returns it.
     */
    protected View createContentView() {
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        return rootView;
    }

    /**
     * The extras step, run before the layout exists. Returns true when the screen has nothing to
     * show: it is then finished. The default reads nothing and returns false.
     */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Sets up the views of rootView; savedInstanceState is null on a first start.
     */
    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    /**
     * The data step, run once the views are set up. Does nothing by default.
     */
    protected void initData() {
    }

    /**
     * The style resource the screen is created with, or 0 for the one the manifest gives.
     */
    protected int getThemeId(Theme theme) {
        return 0;
    }

    /**
     * True (the default) when the screen is drawn under a transparent status bar; its layout then
     * keeps the room of the bar itself.
     */
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * The navigation bar colour under the theme; black by default.
     */
    protected int getNavigationBarColor(Theme theme) {
        return Color.BLACK;
    }

    /**
     * True for a screen that can be the first of the process and sets the app up in its extras
     * step: that step then runs before super.onCreate, so fragments restored with the screen find
     * the app ready. False by default.
     */
    protected boolean shouldInitApp() {
        return false;
    }

    /**
     * Rebuilds the views after the orientation changed (isLandscape is already updated); appTheme
     * is true when the rebuild follows a change of the app theme. The base has nothing to rebuild.
     */
    protected void recreateLayout(boolean appTheme) {
    }

    /**
     * Styles the views of rootView with the current theme, this screen handling the tags first.
     */
    protected void onViewsCreated() {
        ThemeManager.getInstance().applyTheme(rootView, this);
    }

    /**
     * The screen's own theme work, run once in onCreate after the theme is applied. Does nothing by
     * default.
     */
    protected void applyTheme() {
    }

    /**
     * Styles the status bar icons, the navigation bar and the views with the theme. Called in
     * onCreate and whenever the theme changes.
     */
    @Override
    public void applyTheme(Theme theme) {
        StatusBarUtils.applyStatusBar(this, theme.getStatusBarStyle());
        getWindow().setNavigationBarColor(getNavigationBarColor(theme));
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }

    /**
     * The screen's styling of a tagged view. Returns false (the default): the tag is left to the
     * default handling.
     */
    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onRefreshUi() {
    }

    @Override
    public void onToggle(boolean isPlaying) {
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    /**
     * Hands the event to every PlayerController listener's onEvent.
     */
    public void postEvent(Object event) {
        PlayerController.getInstance().postEvent(event);
    }

    /**
     * Called when the content fragment changed, so the screen binds its floating views to the new
     * content. Does nothing by default.
     */
    public void refreshFloatingViews() {
    }

    /**
     * Runs loadInBackground(arg) on the background thread, then onDataLoaded(arg, result) on the
     * main thread; a result that arrives after the screen was destroyed is dropped.
     */
    public void requestData(Object arg) {
        BackgroundExecutor.execute(() -> {
            Object result = loadInBackground(arg);
            MainThreadExecutor.getInstance().post(() -> {
                if (!isDestroyed()) {
                    onDataLoaded(arg, result);
                }
            });
        });
    }

    /**
     * requestData(null).
     */
    public void reloadData() {
        requestData(null);
    }

    /**
     * The background load of requestData; returns null by default.
     */
    protected Object loadInBackground(Object arg) {
        return null;
    }

    /**
     * Takes the result of loadInBackground on the main thread. Does nothing by default.
     */
    protected void onDataLoaded(Object arg, Object result) {
    }

    /**
     * Hands the result of a permission request to onPermissionsChanged with the permissions that
     * were refused (empty when all were granted).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        onPermissionsChanged(requestCode, denied);
    }

    /**
     * The result of the permission request with the code; denied lists the refused permissions.
     * Does nothing by default.
     */
    public void onPermissionsChanged(int requestCode, List<String> denied) {
    }

    /**
     * Tells the user that the permissions were refused and how to grant them. Does nothing by
     * default.
     */
    public void showPermissionDialog(int requestCode, List<String> denied) {
    }
}
