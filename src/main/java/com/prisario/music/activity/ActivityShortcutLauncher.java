/*
 * Turns a launcher shortcut intent into either an action or a page. Shuffle and play actions start
 * playback through PlayerController and close the screen at once. Search, recently added and
 * custom playlist shortcuts put a fragment into the main container through showPage, next to two
 * control fragments in the banner slots. For a custom playlist, requestData hands the set to
 * loadInBackground, and its Boolean reaches onDataLoaded, which closes the screen if the set no
 * longer exists. initData also runs one-time app startup while the shared AppContext is not yet
 * marked initialized.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import player.PlayerController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import free.download.mp3.audio.music.R;

import content.ContentFragment;
import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;
import app.fragment.SearchFragment;
import app.fragment.ShortcutPlaylistFragment;
import app.util.AppStartupUtil;
import app.util.FragmentContainerUtil;
import app.util.MusicSetUtil;

import common.AppContext;
import common.StatusBarUtils;
import util.ToastUtils;

import page.PageFragment;

import service.ServiceController;

import theme.ThemeManager;
import theme.Theme;

import data.PlayerManager;

import shortcut.ShortcutManager;

/**
 * 快捷方式入口页面。
 * 根据快捷方式的 Intent 判断目标页，并将对应的 Fragment 添加到主内容区域。
 */
public class ActivityShortcutLauncher extends BaseActivity {
    private SlidingUpPanelLayout slidingPanel;

    /**
     * Answers values passed to requestData. A MusicSet gets whether the player manager still
     * contains it, and anything else goes to the base class.
     */
    @Override
    protected Object loadInBackground(Object arg) {
        if (arg instanceof MusicSet) {
            return PlayerManager.getInstance().containsMusicSet((MusicSet) arg);
        }
        return super.loadInBackground(arg);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // For a MusicSet, the result is the Boolean from loadInBackground. False means the set is
        // gone, so the user is told and the screen closes. The base class is still called
        // afterwards.
        if (arg instanceof MusicSet && result instanceof Boolean) {
            if (!((Boolean) result).booleanValue()) {
                ToastUtils.show(this, R.string.playlist_not_exit);
                finish();
                // Playlist had been deleted.
            }
        }
        super.onDataLoaded(arg, result);
    }

    /**
     * 处理快捷方式跳转。
     *
     * 这里的逻辑是：
     * 1. 识别不同快捷方式 Intent；
     * 2. 随机播放/播放动作直接执行后结束页面，搜索/列表页选择对应的 Fragment；
     * 3. 统一交给 showPage() 添加到容器中。
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // The constant is on the left of each comparison, so a null action, as from start(), fails
        // every test and falls through to the playlist branch.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            // 以随机模式播放。
            PlayerController.getInstance().shufflePlay(MusicSetUtil.createAllSongsSet(this), null);
            finish();
            return;
        }
        if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            // 仅开始播放，不切换列表内容。
            PlayerController.getInstance().play();
            finish();
            return;
        }
        ContentFragment shortcutFragment;
        if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            shortcutFragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            shortcutFragment = ShortcutPlaylistFragment.newInstance(MusicSetUtil.createRecentAddSet(this));
        } else {
            // 自定义歌单快捷方式：Intent 里携带 extra_type / extra_data，
            // 可直接定位到对应的 music_set。
            String extraType = intent.getStringExtra("extra_type");
            String extraData = intent.getStringExtra("extra_data");
            MusicSet musicSet = null;
            if ("music_set".equals(extraType)) {
                musicSet = MusicSetUtil.parseMusicSet(extraData);
                // Only sets whose id is greater than 1 are checked. The check runs in the
                // background, so the page below is shown first and may later be closed by
                // onDataLoaded.
                if (musicSet.getId() > 1) {
                    // 检查该歌单是否仍然存在。
                    requestData(musicSet);
                }
            }
            // Without a music_set extra, musicSet stays null and the recently added set is shown
            // instead.
            shortcutFragment = ShortcutPlaylistFragment.newInstance(musicSet != null ? musicSet : MusicSetUtil.createRecentAddSet(this));
        }
        // Passing false replaces whatever is in the container rather than stacking a new page, so
        // a repeated shortcut swaps the page instead of growing the back stack.
        showPage(shortcutFragment, false, false);
    }

    /**
     * 启动快捷方式入口页面。
     *
     * 入参分别表示：
     * 1. type：目标页面类型；
     * 2. data：配合 type 定位到具体歌单的数据。
     *
     * 实际目标 Fragment 的解析逻辑仍在 handleIntent() 中完成。
     */
    public static void start(Context context, String type, String data) {
        // No action is set, so handleIntent treats this intent as a custom playlist shortcut and
        // reads the two extras.
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected int getThemeId(Theme theme) {
        return theme.getThemeResId();
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean shouldInitApp() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when a running instance receives another shortcut. handleIntent gets the new
        // intent directly, so its page replaces the current one.
        handleIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        // 添加面板状态监听
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        FragmentContainerUtil.setup(rootView, R.id.main_fragment_container);
        StatusBarUtils.applyStatusBar(this, ThemeManager.getInstance().getTheme().getStatusBarStyle());
        if (savedInstanceState == null) {
            // Runs only on a fresh start. After recreation the fragment manager restores both the
            // container page and the banner fragments.
            handleIntent(getIntent());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        // Shuffle and play start playback and close the screen here, before the one-time startup
        // below.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            PlayerController.getInstance().shufflePlay(MusicSetUtil.createAllSongsSet(this), null);
            finish();
            return true;
        }
        if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            PlayerController.getInstance().play();
            finish();
            return true;
        }
        // The flag is shared app state. The first launch that finds it false runs the startup
        // sequence (theme, startup helpers, playback service, shortcut refresh), and later
        // launches skip it.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().setInitialized(true);
            ThemeManager.getInstance().getTheme().initAsync(this);
            AppStartupUtil.initialize(getApplicationContext());
            AppStartupUtil.prepare(getApplicationContext());
            ServiceController.getInstance().start(this, true);
            ShortcutManager.getInstance().update();
        }
        return super.initData(savedInstanceState);
    }

    /**
     * 动态显示 Fragment 页面。
     *
     * @param page               要显示的 Fragment
     * @param addToBackStack     是否添加到返回栈（同时隐藏当前显示的 Fragment）
     * @param hideCurrentFragment 未使用
     */
    public void showPage(PageFragment page, boolean addToBackStack, boolean hideCurrentFragment) {
        String name = page.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With addToBackStack the current page is only hidden and the new one is added over it, so
        // popping the stack shows the old page again with its state. Otherwise replace removes the
        // old page.
        if (addToBackStack) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (current != null) {
                transaction.hide(current);
            }
            transaction.add(R.id.main_fragment_container, page, name);
        } else {
            transaction.replace(R.id.main_fragment_container, page, name);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw when the activity state was already saved, as can
        // happen when a new intent arrives. Such a transaction may then be lost on recreation.
        transaction.commitAllowingStateLoss();
        // Records that a page has been shown, after the transaction is queued.
        AppStartupUtil.setPageOpened(true);
    }
}
