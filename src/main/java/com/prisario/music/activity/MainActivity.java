package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.fragment.BottomControlFragment;
import app.fragment.GuideFragment;
import app.fragment.LibraryFragment;
import app.fragment.MainControlFragment;
import app.fragment.SlidingMenuFragment;
import app.theme.dialog.ThemedIndexFragment;
import app.util.AppStartupUtil;
import app.util.MusicPreferences;
import common.AppContext;
import data.BackgroundExecutor;
import data.PlayerManager;
import fragment.PageFragment;
import free.download.mp3.audio.music.R;
import player.PlayerController;
import player.SleepTimerManager;
import service.ServiceController;
import shortcut.ShortcutManager;
import theme.ThemeManager;

/**
 * The launcher activity, the program's main screen: the library page in the main container, the
 * side menu in the drawer, and the player panel that slides up from the mini player to the full
 * controls. The shuffle button and the location button belong to the screen and are handed to the
 * page in view. The first start imports the device's music and shows the guide once.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean shouldInitApp() {
        return true;
    }

    /**
     * Runs the app's start-up steps once per process.
     */
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().setInitialized(true);
            ThemeManager.getInstance().getTheme().initAsync(this);
            AppStartupUtil.initialize(getApplicationContext());
            AppStartupUtil.prepare(getApplicationContext());
            ServiceController.getInstance().start(this, true);
            ShortcutManager.getInstance().update();
        }
        return false;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        drawerLayout = findViewById(R.id.drawer_layout);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        floatingButton = findViewById(R.id.main_floating_button);
        locationView = findViewById(R.id.recyclerview_location);
        // Fragments restored with the screen keep their containers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, LibraryFragment.newInstance(), LibraryFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_menu, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
            if (MusicPreferences.getInstance().isGuide(0)) {
                MusicPreferences.getInstance().setGuide(0, false);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.main_guide_container, new GuideFragment(), GuideFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    /**
     * On the first start the device's music is imported in the background; the lists reload when
     * it is done.
     */
    @Override
    protected void initData() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (preferences.isFirstStart()) {
            BackgroundExecutor.execute(() -> {
                PlayerManager.getInstance().importMediaStore();
                preferences.setFirstStart(false);
                PlayerController.getInstance().notifyDataChanged();
            });
        }
    }

    /**
     * Shows page in the main container. With hideCurrent the page is added over the current one,
     * which is hidden; otherwise it replaces it. addToBackStack lets back return to the previous
     * page.
     */
    public void showFragment(PageFragment<?> page, boolean addToBackStack, boolean hideCurrent) {
        String tag = page.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (hideCurrent && current != null) {
            transaction.hide(current);
            transaction.add(R.id.main_fragment_container, page, tag);
        } else {
            transaction.replace(R.id.main_fragment_container, page, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * The playlists tab was selected; it counts as a visit to a new screen.
     */
    public void onSpecialTabSelected() {
        AppStartupUtil.recordVisit(this, false);
    }

    /**
     * A list of the library is empty: the app bar is expanded so the tabs stay in reach above the
     * empty list.
     */
    public void showEmptyState() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment) fragment).expandAppBar();
        }
    }

    /**
     * Hands the shuffle button and the location button to the page in the main container.
     */
    @Override
    public void refreshFloatingViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment instanceof ThemedIndexFragment) {
            ((ThemedIndexFragment) fragment).bindFloatingViews(floatingButton, locationView);
        }
    }

    /**
     * The sleep timer screen (request 20) may have set or cancelled the timer: its listeners are
     * told the state again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            SleepTimerManager.getInstance().refresh();
        }
    }

    /**
     * Back closes the drawer, then the player panel, before it leaves the page or the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!slidingPanel.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
