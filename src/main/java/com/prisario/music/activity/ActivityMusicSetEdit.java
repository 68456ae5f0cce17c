/*
 * A multi-select screen over sets of one kind. start filters the caller's sets to the given id and
 * hands the list and the starting choice to initData through ObjectStash; the intent carries only
 * the id and the scroll position. onSaveInstanceState puts copies back so that a recreated screen
 * can read them again. musicSets and selectedSets are shared with SetGridAdapter, so changes to
 * them are followed by notifyDataSetChanged and updateTitle. The bottom buttons collect the chosen
 * sets' songs on a ThreadPool thread and act on them back on the main thread in onMusicsCollected.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.SetGridAdapter;
import app.dialog.CommonDialog;
import app.ui.EmptyStateHelper;
import app.util.MusicPreferences;
import common.StatusBarUtils;
import concurrent.ThreadPool;
import data.PlayerManager;
import free.download.mp3.audio.music.R;
import menu.MultiSetMenu;
import operation.DeleteOperation;
import player.DurationFormatter;
import player.PlayerController;
import theme.Theme;
import util.ColorUtils;
import util.MainThreadExecutor;
import util.ObjectStash;
import util.ToastUtils;

/**
 * Edits a choice of sets of one kind (artists, albums, folders or genres): plays or enqueues their
 * songs, adds them to playlists, deletes them, or renames or shares the sets. The sets come through
 * ObjectStash; the list is read again from the library when it changes.
 */
public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    /**
     * ObjectStash keys; start, initData and onSaveInstanceState must all use the same two.
     */
    private static final String KEY_SETS = "ActivityMusicSetEdit_SetList";
    private static final String KEY_SELECTED = "ActivityMusicSetEdit_SetList_Selected";

    /**
     * Both lists are handed to SetGridAdapter by reference, so they are cleared and refilled
     * rather than replaced.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();
    private final List<MusicSet> selectedSets = new ArrayList<>();
    /**
     * The kind of set being edited; it decides the library query, the grid or list choice, and
     * which sets start keeps.
     */
    private int setId;
    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private SetGridAdapter adapter;
    private EmptyStateHelper emptyState;

    /**
     * Opens the screen over the sets of the kind setId that the list holds, with set chosen and
     * shown topOffset pixels below the top of the list.
     */
    public static void start(Activity activity, int setId, List<MusicSet> sets, MusicSet set, int topOffset) {
        List<MusicSet> list = new ArrayList<>();
        // Only sets whose id equals setId are kept, so a mixed list from the caller is reduced to
        // one kind.
        for (MusicSet item : sets) {
            if (item.getId() == setId) {
                list.add(item);
            }
        }
        List<MusicSet> selected = new ArrayList<>();
        if (set != null) {
            selected.add(set);
        }
        ObjectStash.put(KEY_SETS, list);
        ObjectStash.put(KEY_SELECTED, selected);
        Intent intent = new Intent(activity, ActivityMusicSetEdit.class);
        intent.putExtra("setId", setId);
        // -1 when set is null or not of this kind; initView raises it to 0.
        intent.putExtra("position", list.indexOf(set));
        intent.putExtra("topOffset", topOffset);
        activity.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        setId = getIntent().getIntExtra("setId", -5);
        List<MusicSet> list = (List<MusicSet>) ObjectStash.get(KEY_SETS, true);
        List<MusicSet> selected = (List<MusicSet>) ObjectStash.get(KEY_SELECTED, true);
        // Without a stashed list, true is returned before anything else is read; a missing choice
        // only means no set starts chosen.
        if (list == null) {
            return true;
        }
        musicSets.addAll(list);
        if (selected != null) {
            selectedSets.addAll(selected);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAll, params);
        selectAllView = selectAll.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new SetGridAdapter(this, recyclerView, musicSets, selectedSets);
        // Folders always show as a list, like on the folder tab.
        boolean grid = setId != -6 && MusicPreferences.getInstance().getViewAs(setId) == 1;
        // The grid is used only when the kind's view-as setting is 1, and never for folder sets
        // (-6).
        adapter.setGridMode(grid);
        // The grid has 3 columns in landscape and 2 otherwise; GridLayoutManager extends
        // LinearLayoutManager, so one variable serves both layouts.
        LinearLayoutManager layoutManager = grid ? new GridLayoutManager(this, isLandscape ? 3 : 2)
                : new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The scroll to the passed position happens only on first creation, not when the screen is
        // recreated.
        if (savedInstanceState == null) {
            // The chosen set is placed topOffset pixels below the top of the list.
            layoutManager.scrollToPositionWithOffset(Math.max(0, getIntent().getIntExtra("position", 0)),
                    getIntent().getIntExtra("topOffset", 0));
        }
        emptyState = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyState.setEmptyText(getString(R.string.list_is_empty));

        rootView.findViewById(R.id.main_info_play).setOnClickListener(this);
        rootView.findViewById(R.id.main_info_add).setOnClickListener(this);
        rootView.findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        rootView.findViewById(R.id.main_info_delete).setOnClickListener(this);
        rootView.findViewById(R.id.main_info_more).setOnClickListener(this);
        updateTitle();
    }

    /**
     * Shows the number of chosen sets; select-all is lit when every set is chosen.
     */
    public void updateTitle() {
        int count = selectedSets.size();
        // With no sets the icon stays off, because count must be above 0.
        selectAllView.setSelected(count > 0 && count == musicSets.size());
        toolbar.setTitle(getString(R.string.set_selected, count));
    }

    @Override
    public void onRefreshUi() {
        reloadData();
    }

    @Override
    protected Object loadInBackground(Object arg) {
        return PlayerManager.getInstance().queryMusicSets(setId);
    }

    /**
     * Takes the sets as the library has them now; chosen sets that are gone leave the choice.
     */
    @Override
    protected void onDataLoaded(Object arg, Object result) {
        musicSets.clear();
        musicSets.addAll((List<MusicSet>) result);
        // Sets that were chosen but are no longer returned by the library drop out by equality, so
        // the count in the title stays correct.
        selectedSets.retainAll(musicSets);
        adapter.notifyDataSetChanged();
        updateTitle();
        if (musicSets.isEmpty()) {
            emptyState.showEmpty();
        } else {
            emptyState.hideEmpty();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_info_selectall) {
            // The icon's own selected state is toggled first, and that state then decides between
            // choosing every set and choosing none.
            v.setSelected(!v.isSelected());
            selectedSets.clear();
            if (v.isSelected()) {
                selectedSets.addAll(musicSets);
            }
            adapter.notifyDataSetChanged();
            updateTitle();
        } else if (selectedSets.isEmpty()) {
            ToastUtils.show(this, R.string.select_sets_empty);
        } else if (id == R.id.main_info_more) {
            // The menu gets a copy of the choice, not the live list.
            new MultiSetMenu(this, new ArrayList<>(selectedSets)).show(v);
        } else {
            // The choice is copied before the work leaves the main thread, so changes to
            // selectedSets while songs are being collected do not reach the worker.
            List<MusicSet> sets = new ArrayList<>(selectedSets);
            ThreadPool.getExecutor().execute(() -> {
                List<Music> musics = DurationFormatter.collectMusics(sets, true);
                // The result is posted back to the main thread together with the button's id,
                // which onMusicsCollected uses to pick the action.
                MainThreadExecutor.getInstance().post(() -> onMusicsCollected(id, musics));
            });
        }
    }

    /**
     * Runs the bottom button's action on the songs of the chosen sets.
     */
    private void onMusicsCollected(int id, List<Music> musics) {
        // The screen may have closed while songs were being collected; the result is dropped in
        // that case.
        if (isDestroyed()) {
            return;
        }
        // The chosen sets can yield no songs, which only shows a toast.
        if (musics.isEmpty()) {
            ToastUtils.show(this, R.string.select_musics_empty);
        } else if (id == R.id.main_info_play) {
            // Playback starts at the first collected song.
            PlayerController.getInstance().playMusic(musics, 0);
        } else if (id == R.id.main_info_enqueue) {
            PlayerController.getInstance().addToQueue(musics);
            ToastUtils.show(this, getString(R.string.enqueue_msg_count, musics.size()));
        } else if (id == R.id.main_info_add) {
            ActivityPlaylistSelect.startSelect(this, musics, 0);
        } else if (id == R.id.main_info_delete) {
            // Deleting asks first, through CommonDialog, which is handed the delete operation for
            // these songs.
            CommonDialog.newInstanceWithData(1, new DeleteOperation().setMusicList(musics))
                    .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * The select-all icon and the bottom buttons take the text colour, and the theme colour when
     * selected.
     */
    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag) || "bottomMenuText".equals(tag)) {
            // One state list serves both kinds of view: the text colour normally and the theme
            // colour when selected.
            ColorStateList colors = ColorUtils.createColorStateList(theme.getTextColor(), theme.getThemeColor());
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colors);
            } else {
                // Any view with these tags that is not a TextView is taken to be an ImageView and
                // tinted.
                ImageViewCompat.setImageTintList((ImageView) view, colors);
            }
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies are stashed so that initData can restore the list and the choice when the screen
        // is recreated.
        ObjectStash.put(KEY_SETS, new ArrayList<>(musicSets));
        ObjectStash.put(KEY_SELECTED, new ArrayList<>(selectedSets));
    }
}
