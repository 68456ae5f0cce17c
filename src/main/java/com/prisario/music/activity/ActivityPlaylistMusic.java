/*
 * Shows the contents of one music set, which start passes as a parcelable extra along with a flag
 * for an upper-case title. initData reads the extras before initView, which builds the toolbar
 * with its search and more actions and places MusicSetFragment and two control fragments.
 * loadInBackground refreshes the set through PlayerManager, and onDataLoaded expands the app bar
 * when the set holds no music. refreshFloatingViews binds the location view to the current
 * fragment once setup has finished.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.theme.dialog.ThemedIndexFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import data.PlayerManager;

import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;
import app.fragment.MusicSetFragment;

import free.download.mp3.audio.music.R;

import app.util.ToolbarColorHelper;

import java.io.File;

import theme.Theme;

import common.StatusBarUtils;

public class ActivityPlaylistMusic extends BaseActivity implements View.OnClickListener {
    private AppBarLayout appBarLayout;
    private SlidingUpPanelLayout slidingPanel;
    private RecyclerLocationView locationView;
    private MusicSet musicSet;
    private boolean upperCase;

    /**
     * Id -6 keeps a path in its name, so only the last segment is shown; for example,
     * /storage/Music/Rock gives Rock. Id 1 uses the favorites string, and any other id shows the
     * name as it is.
     */
    private String getTitleText(MusicSet set) {
        if (set.getId() == -6)
            return new File(set.getName()).getName();
        if (set.getId() == 1)
            return getResources().getString(R.string.my_favorite);
        return set.getName();
    }

    public static void start(Context context, MusicSet musicSet, boolean upperCase) {
        Intent intent = new Intent(context, ActivityPlaylistMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_upper_case", upperCase);
        context.startActivity(intent);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // Returns the same musicSet object. onDataLoaded reads the field, not the result.
        PlayerManager.getInstance().refreshMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // An empty set expands the app bar with animation; a non-empty set leaves the bar as it
        // is.
        if (musicSet.getMusicCount() == 0) {
            appBarLayout.setExpanded(true, true);
        }
    }

    @Override
    public void onRefreshUi() {
        reloadData();
    }

    @Override
    protected int getNavigationBarColor(Theme theme) {
        return theme.getBarColor();
    }

    @Override
    public void refreshFloatingViews() {
        if (this.rootView != null) {
            // Posted so the fragment lookup runs on a later main-loop pass, after initView
            // has finished setting up. With no fragment, the location view stays hidden.
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    ThemedIndexFragment fragment = (ThemedIndexFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.bindFloatingViews(null, locationView);
                    } else {
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    public ThemedIndexFragment getCurrentFragment() {
        return (ThemedIndexFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Override
    public void onBackPressed() {
        // The sliding panel gets the back press first, and the activity closes only if the panel
        // does not consume it.
        if (slidingPanel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_search) {
            ActivitySearch.start(this);
        } else if (v.getId() == R.id.menu_more) {
            ThemedIndexFragment fragment = getCurrentFragment();
            // The more menu opens only when the container holds a MusicSetFragment; otherwise the
            // click does nothing.
            if (fragment instanceof MusicSetFragment)
                ((MusicSetFragment) fragment).showSetMenu(v);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // toUpperCase without an argument uses the default locale.
        toolbar.setTitle(upperCase ? getTitleText(musicSet).toUpperCase() : getTitleText(musicSet));
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.music_menu);
        // Search and more are action views, so their clicks come straight to onClick rather than
        // through a menu item listener.
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        ToolbarColorHelper.apply(toolbar);
        appBarLayout = findViewById(R.id.appbar_layout);
        locationView = findViewById(R.id.recyclerview_location);
        // Hidden until refreshFloatingViews decides based on the fragment.
        locationView.setAllowShown(false);
        // replace is used for all three containers, so a fragment already in a container is
        // swapped out, not stacked.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, MusicSetFragment.newInstance(musicSet), MusicSetFragment.class.getSimpleName())
                .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                .commit();
        // commit is asynchronous, so the fragment is not attached yet at this point. That is why
        // refreshFloatingViews posts its lookup.
        refreshFloatingViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_music;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            upperCase = getIntent().getBooleanExtra("KEY_upper_case", false);
        }
        // Without a set there is nothing to show, so the base class is skipped and true is
        // returned. musicSet must be set here because initView uses it without a null check.
        if (musicSet == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

}
