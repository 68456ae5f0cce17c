/*
 * A screen that shows one set list under a toolbar with search and sort actions. initData reads a
 * set id from the intent, and initView builds the toolbar and, on first creation only, adds the
 * list fragment and a control fragment. onClick routes the toolbar action-view clicks, opening
 * search or asking the list fragment to show its sort menu.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prisario.music.activity.base.BaseActivity;

import free.download.mp3.audio.music.R;

import common.StatusBarUtils;

import app.fragment.MainControlFragment;
import app.fragment.MusicSetListFragment;

import dialog.DialogTracker;

import app.util.ToolbarColorHelper;

public class ActivityAlbum extends BaseActivity implements View.OnClickListener {

    /**
     * Set id handed to MusicSetListFragment.newInstance.
     */
    private int folderSetId;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_search) {
            ActivitySearch.start(this);
        } else if (id == R.id.menu_more) {
            // Looks the fragment up by the same simple-name tag it was added with in initView.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MusicSetListFragment.class.getSimpleName());
            // Does nothing if the fragment isn't attached yet or the tag holds another type.
            if (fragment != null && fragment instanceof MusicSetListFragment) {
                ((MusicSetListFragment) fragment).showSortMenu(v);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogTracker.reset();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The title is upper-cased with the default locale.
        toolbar.setTitle(getResources().getString(R.string.folders).toUpperCase());
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAlbum.this.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_folder);
        // The menu items use action views, so their clicks come to this activity's onClick rather
        // than through menu-item selection.
        toolbar.getMenu().findItem(R.id.main_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        ToolbarColorHelper.apply(toolbar);
        // On recreation the fragment manager restores the fragments itself, so adding them again
        // here would create duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MusicSetListFragment.newInstance(folderSetId), MusicSetListFragment.class.getSimpleName())
                    .replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Falls back to -5 both when there is no intent and when the extra is absent.
            // initView passes this value to the list fragment.
            folderSetId = getIntent().getIntExtra("KEY_MUSIC_SET_ID", -5);
        } else {
            folderSetId = -5;
        }
        return super.initData(savedInstanceState);
    }
}
