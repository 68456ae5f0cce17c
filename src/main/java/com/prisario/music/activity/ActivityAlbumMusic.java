/*
 * A detail screen for one MusicSet passed as a parcelable extra. start and startWithBanner build
 * the launch intent, the second also choosing whether the banner area is shown. initView sets up
 * the sliding panel, the location view and, on first creation, the detail and control fragments.
 * refreshFloatingViews then binds the location view to whichever fragment holds the main
 * container, and back presses go to the sliding panel first.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.prisario.music.view.panel.PanelSlideListener;

import free.download.mp3.audio.music.R;

import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;
import app.fragment.MusicSetDetailFragment;

import app.theme.dialog.ThemedIndexFragment;

import theme.Theme;

import app.util.FragmentContainerUtil;

public class ActivityAlbumMusic extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;
    private RecyclerLocationView locationView;

    /**
     * When newTask is true, FLAG_ACTIVITY_CLEAR_TOP is set, so if this activity is already in the
     * task the activities above it are cleared.
     */
    public static void start(Context context, MusicSet musicSet, boolean newTask) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    public static void startWithBanner(Context context, MusicSet musicSet, boolean newTask, boolean showBanner) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // When this extra is absent, as with start, initView reads it as true and keeps the
        // banner.
        intent.putExtra("KEY_SHOW_BANNER_AD", showBanner);
        context.startActivity(intent);
    }

    @Override
    protected int getNavigationBarColor(Theme theme) {
        return theme.getBarColor();
    }

    @Override
    public void refreshFloatingViews() {
        super.refreshFloatingViews();
        // Skipped while rootView is still null.
        if (rootView != null) {
            // Posted, so the lookup runs after the fragment transaction started in initView has
            // been committed.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ThemedIndexFragment fragment = (ThemedIndexFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.bindFloatingViews(null, locationView);
                    } else {
                        // With no fragment in the container there is nothing to bind to, so the
                        // location view stays hidden.
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The panel gets the first chance to consume back; only if it reports not handling it does
        // the activity close.
        if (slidingPanel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        FragmentContainerUtil.setup(rootView, R.id.main_fragment_container);
        // The set is taken as is from the extra and handed to the detail fragment, which receives
        // null if the extra is missing.
        MusicSet musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");

        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        // The listener is given the panel it observes.
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));

        locationView = findViewById(R.id.recyclerview_location);
        // Hidden until refreshFloatingViews decides whether it may show.
        locationView.setAllowShown(false);

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the view's own click behaviour, then collapses the detail fragment's app
                // bar when that fragment holds the container.
                locationView.onClick(locationView);
                ThemedIndexFragment fragment = (ThemedIndexFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment instanceof MusicSetDetailFragment) {
                    ((MusicSetDetailFragment) fragment).collapseAppBar();
                }
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MusicSetDetailFragment.newInstance(musicSet), MusicSetDetailFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
            // Called only on first creation, right after the transaction that adds the detail
            // fragment.
            refreshFloatingViews();
        }

        // Only an explicit false hides the banner; the null check covers a layout without that
        // view.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View adView = findViewById(R.id.main_adv_banner_layout);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }
}
