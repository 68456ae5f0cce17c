/*
 * Hosts one music set: a toolbar with back, search and more actions above a child MusicSetFragment
 * that displays the set. initView resolves the set from the arguments, installs the child, then
 * calls onRefreshUi, which passes the current set to requestData. loadInBackground refreshes that
 * set through PlayerManager, and onDataLoaded makes it current and sets the toolbar title. Rename
 * events that involve the current set also update the title.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.theme.dialog.ThemedIndexFragment;

import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import free.download.mp3.audio.music.R;

import event.MusicSetChangeEvent;

import util.ToastUtils;
import common.StatusBarUtils;

import dialog.DialogTracker;

import app.util.MusicSetUtil;
import app.util.ToolbarColorHelper;

import data.PlayerManager;

public class ShortcutPlaylistFragment extends ThemedIndexFragment implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * The current set. Each load's result replaces it, and matching set change events rename it.
     */
    private MusicSet musicSet;

    public static ShortcutPlaylistFragment newInstance(MusicSet set) {
        ShortcutPlaylistFragment fragment = new ShortcutPlaylistFragment();
        Bundle bundle = new Bundle();
        // The set travels in the arguments bundle under KEY_MUSIC_SET, so it comes back when the
        // fragment is recreated.
        bundle.putParcelable("KEY_MUSIC_SET", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MusicSet getMusicSetArgument() {
        Bundle arguments = getArguments();
        MusicSet set = arguments != null ? arguments.getParcelable("KEY_MUSIC_SET") : null;
        // With no arguments or no stored set, falls back to the all-songs set.
        return set == null ? MusicSetUtil.createAllSongsSet(activity) : set;
    }

    @Override
    public void onRefreshUi() {
        requestData(this.musicSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shortcut_playlist_music;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Resolved first because the child fragment, the title load and the more menu all read it.
        musicSet = getMusicSetArgument();
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_shortcut);
        // Clicks on both action views go to onClick, which tells them apart by view id.
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        ToolbarColorHelper.apply(toolbar);

        if (getHost() != null) {
            // The child fragment is installed only while this fragment has a host. The commit
            // tolerates an already saved instance state instead of throwing.
            getChildFragmentManager().beginTransaction().replace(R.id.main_child_fragment_container, MusicSetFragment.newInstance(musicSet), MusicSetFragment.class.getSimpleName()).commitAllowingStateLoss();
            activity.refreshFloatingViews();
        }
        onRefreshUi();
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // The set handed to loadInBackground, after loadMusicSetInfo has run on it, becomes the current
        // set.
        musicSet = ((MusicSetHolder) result).musicSet;
        toolbar.setTitle(MusicSetUtil.getDisplayName(musicSet));
    }

    @Override
    public void bindFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView location) {
        super.bindFloatingViews(fab, location);
        if (rootView != null) {
            // The child lookup is posted to run after this call returns. If the container holds a
            // fragment, that fragment binds only the location view, with a null button; otherwise
            // the location view is hidden.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ThemedIndexFragment fragment = getChildPlaylistFragment();
                    if (fragment != null) {
                        fragment.bindFloatingViews(null, location);
                    } else {
                        location.setAllowShown(false);
                    }
                }
            });
        }
    }

    public ThemedIndexFragment getChildPlaylistFragment() {
        return (ThemedIndexFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    @Override
    protected MusicSetHolder loadInBackground(Object arg) {
        MusicSetHolder holder = new MusicSetHolder();
        holder.musicSet = (MusicSet) arg;
        // The set passed to requestData is refreshed in place and returned inside a holder.
        PlayerManager.getInstance().refreshMusicSet(holder.musicSet);
        return holder;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_search) {
            ActivitySearch.start(activity);
        } else if (view.getId() == R.id.menu_more) {
            // A missing or empty set shows a toast instead of the menu, and the menu opens only
            // when the child is a MusicSetFragment.
            if (musicSet == null || musicSet.getMusicCount() == 0) {
                ToastUtils.show(activity, R.string.list_is_empty);
            } else {
                ThemedIndexFragment fragment = getChildPlaylistFragment();
                if (fragment instanceof MusicSetFragment) {
                    ((MusicSetFragment) fragment).showSetMenu(view);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the dialog tracker before the base class tears the view down.
        DialogTracker.reset();
        super.onDestroyView();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetChangeEvent) {
            MusicSetChangeEvent setChangeEvent = (MusicSetChangeEvent) event;
            MusicSet from = setChangeEvent.getOldSet();
            MusicSet to = setChangeEvent.getNewSet();
            // When the old or the new set equals the current one, the new name is copied over and
            // the title is refreshed.
            if (from.equals(musicSet) || to.equals(musicSet)) {
                musicSet.setName(to.getName());
                toolbar.setTitle(MusicSetUtil.getDisplayName(musicSet));
            }
        }
    }

    /**
     * Carries the set from loadInBackground to onDataLoaded.
     */
    private class MusicSetHolder {
        MusicSet musicSet;
    }
}
