/*
 * Lets the user act on several playlists at once: play, enqueue, add to another playlist, delete,
 * or open a menu for them. startWithSets keeps only ids above 1 and stashes that list, and
 * initView pulls it and any saved selection from ObjectStash into musicSets and selectedSets,
 * which the adapter shares. Play, enqueue and add first collect music off the main thread in
 * SelectedSetsAction and then return to handleMenuAction, while delete runs PlayerManager on
 * BackgroundExecutor and updates the lists on the main thread. loadInBackground and onDataLoaded
 * refresh only music counts, and onEvent applies renames.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlaylistEditAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import data.BackgroundExecutor;
import data.PlayerManager;

import dialog.DialogTracker;
import dialog.ConfirmDialog;

import drag.ItemTouchCallback;

import event.MusicSetChangeEvent;
import event.PlaylistChangeEvent;

import free.download.mp3.audio.music.R;

import app.util.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import player.DurationFormatter;
import player.PlayerController;

import menu.MultiSetMenu;

import progress.ProgressDialogHelper;

import style.ThemeHelper;

import theme.Theme;

import concurrent.ThreadPool;

import app.ui.EmptyStateHelper;

import util.ColorUtils;
import util.DrawableUtils;
import util.MainThreadExecutor;
import util.ObjectStash;
import common.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;

/**
 * Edits a multi-selection of playlists. The playlist list and the selection arrive through
 * ObjectStash keys rather than intent extras, and are written back there on save.
 */
public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

    /**
     * Both lists are passed to the adapter by reference in initView, so every change here
     * must be followed by notifyDataSetChanged.
     */
    private final ArrayList<MusicSet> musicSets = new ArrayList<>();
    /**
     * Holds the chosen sets. Select-all fills it from musicSets, and delete clears it after
     * removing the same sets from musicSets with removeAll.
     */
    private final ArrayList<MusicSet> selectedSets = new ArrayList<>();
    private PlaylistEditAdapter adapter;
    private MusicRecyclerView recyclerView;
    private EmptyStateHelper emptyViewHelper;
    private ItemTouchHelper itemTouchHelper;
    private Toolbar toolbar;
    private ImageView selectAllView;

    /**
     * Its only call comes after a delete finishes, on the main thread.
     */
    private void stopActionMode() {
        DialogTracker.reset();
    }

    private void showDeleteDialog() {
        // With nothing selected there is nothing to delete, so a toast is shown and no dialog
        // opens.
        if (selectedSets.isEmpty()) {
            ToastUtils.show(this, R.string.playlist_is_empty);
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(this);
        builder.title = getString(R.string.delete_playlist);
        // One set gets the message naming it, so a single set named Rock gives delete_playlist_x
        // with Rock. Any other count gets delete_x_playlists, so three sets give it with 3.
        builder.message = selectedSets.size() == 1 ? getString(R.string.delete_playlist_x, selectedSets.get(0).getName()) : getString(R.string.delete_x_playlists, selectedSets.size());
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                // The selection is copied on the main thread. The background delete and the later
                // removeAll both use this copy, so changes to selectedSets in the meantime don't
                // alter what is deleted.
                final List copy = new ArrayList<>(selectedSets);
                Runnable deleteRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // This runs on BackgroundExecutor. The list and view updates are posted
                        // back to the main thread because they touch the adapter and the views.
                        PlayerManager.getInstance().deletePlaylist(copy);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                stopActionMode();
                                selectedSets.clear();
                                // removeAll uses MusicSet.equals and removes every shown entry
                                // that matches a deleted set.
                                musicSets.removeAll(copy);
                                adapter.notifyDataSetChanged();
                                ActivityPlaylistEdit.this.updateTitle();
                                updateEmptyState();
                                PlayerController.getInstance().postEvent(new PlaylistChangeEvent());
                            }
                        });
                    }
                };
                BackgroundExecutor.execute(deleteRunnable);
            }

        };
        ConfirmDialog.show(this, builder);
    }

    /**
     * Runs on the main thread and is reached from SelectedSetsAction with the music collected for
     * the clicked button's id. Add opens ActivityPlaylistSelect with request code 1, which
     * onActivityResult watches; play starts at index 0, enqueue appends to the queue, and any
     * other id does nothing. Play and enqueue clear the selection at once, while add clears it
     * only when the result comes back OK.
     */
    final void handleMenuAction(int menuId, List<Music> musics) {
        if (menuId == R.id.main_info_add) {
            ActivityPlaylistSelect.startSelect(ActivityPlaylistEdit.this, musics, 1);
        } else if (menuId != R.id.main_info_enqueue) {
            if (menuId != R.id.main_info_play) {
                return;
            }
            ToastUtils.show(this, getString(R.string.edit_play_tips, musics.size()));
            PlayerController.getInstance().playMusic(musics, 0);
            clearSelection();
        } else {
            ToastUtils.show(this, getString(R.string.enqueue_msg_count, musics.size()));
            PlayerController.getInstance().addToQueue(musics);
            clearSelection();
        }
    }

    /**
     * The pool thread gets a snapshot of the selection. addMode is passed only to
     * DurationFormatter.collectMusics and decides nothing else here.
     */
    private void runSelectedAction(View anchor, boolean addMode) {
        List copy = new ArrayList<>(selectedSets);
        ThreadPool.getExecutor().execute(new SelectedSetsAction(ActivityPlaylistEdit.this, copy, addMode, anchor));

    }

    public static void startWithSets(Context context, List<MusicSet> sets) {
        List list = new ArrayList<>();
        for (MusicSet set : sets) {
            // Only ids above 1 are kept. This drops id 1, which ActivityPlaylistMusic titles as
            // the favorites list, and negative ids such as -6. For example, ids [1, 3, -6, 7]
            // leave [3, 7].
            if (set.getId() > 1) {
                list.add(set);
            }
        }
        // If the filter removes every set, the screen is not opened.
        if (list.isEmpty()) {
            ToastUtils.show(context, R.string.playlist_is_empty);
            return;
        }
        // The return value is discarded. The call is made only for its effect on the selected-sets
        // key, which initView reads with the same flag.
        ObjectStash.get("ActivityPlaylistEdit_SetList_Selected", true);
        ObjectStash.put("ActivityPlaylistEdit_SetList", list);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    private void showLoading() {
        ProgressDialogHelper.show(this, getString(R.string.common_loading));
    }

    /**
     * The check uses the adapter's item count, so callers change musicSets and notify the adapter
     * before calling this.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
    }

    /**
     * Fresh playlists are keyed by id so onDataLoaded can match them against the shown sets. If
     * ids repeat, the last set wins.
     */
    @Override
    protected Object loadInBackground(Object arg) {
        List<MusicSet> sets = PlayerManager.getInstance().getPlaylists(false);
        HashMap map = new HashMap();
        for (MusicSet musicSet : sets) {
            map.put(musicSet.getId(), musicSet);
        }
        return map;
    }

    /**
     * Only the music counts of sets already on screen are refreshed. Sets missing from the result
     * keep their old count, and new playlists are not added. The adapter is only created in
     * initView, hence the null guard.
     */
    @Override
    protected void onDataLoaded(Object arg, Object result) {
        HashMap map = (HashMap) result;
        for (MusicSet musicSet : musicSets) {
            MusicSet set = (MusicSet) map.get(musicSet.getId());
            if (set != null) {
                musicSet.setMusicCount(set.getMusicCount());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getNavigationBarColor(Theme theme) {
        return ThemeHelper.navigationBarColor(this, theme);
    }

    /**
     * Needs toolbar, selectAllView and adapter, so it only works after initView. Select-all shows
     * as selected only when something is chosen and the count equals the adapter's items: 4 of 4
     * selects it, while 3 of 4 or 0 of 0 does not. The singular title string is used only for
     * exactly one set.
     */
    public void updateTitle() {
        int count = selectedSets.size();
        selectAllView.setSelected(!selectedSets.isEmpty() && count == adapter.getItemCount());
        toolbar.setTitle(count == 1 ? getString(R.string.playlist_selected, count) : getString(R.string.playlists_selected, count));
    }

    /**
     * Select-all is unselected before updateTitle, which computes the same false state for an
     * empty selection.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSets.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        int selectedColor;
        int normalColor;
        // When the bar is painted in the theme colour, the selected state uses the text colour
        // instead of the theme colour. On any other bar colour, the theme colour marks the
        // selection.
        if ("selectAll".equals(tag)) {
            if (theme.getBarColor() == theme.getThemeColor()) {
                normalColor = theme.getSecondaryTextColor();
                selectedColor = theme.getTextColor();
            } else {
                normalColor = theme.getTextColor();
                selectedColor = theme.getThemeColor();
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(normalColor, selectedColor));
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // Only light solid themes get the fixed translucent divider colour, and other themes
            // keep the layout's background. True is still returned, so the base class never
            // handles this tag.
            if (theme.isLightTheme() && theme.isSolidTheme()) {
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
            return true;
        } else if (!"bottomMenuText".equals(tag)) {
            return super.applyThemeAttribute(theme, tag, view);
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            }
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one handleMenuAction passes to startSelect. Adding changes
        // the music counts, so the data is reloaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
            reloadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_add:
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                // All three buttons share the collection path and only add asks for add mode. The
                // clicked view's id later picks the action in handleMenuAction.
                runSelectedAction(v, v.getId() == R.id.main_info_add);
                return;
            case R.id.main_info_delete:
                showDeleteDialog();
                return;
            case R.id.main_info_more:
                if (selectedSets.isEmpty()) {
                    ToastUtils.show(this, R.string.playlist_is_empty);
                    return;
                } else {
                    // The menu gets a copy, so later selection changes don't reach it.
                    new MultiSetMenu(this, new ArrayList<>(selectedSets)).show(v);
                    return;
                }
            case R.id.main_info_selectall:
                // The view is toggled first and its new state is read back. Turning it on copies
                // every shown set into the selection, and turning it off leaves the selection
                // empty.
                v.setSelected(!v.isSelected());
                selectedSets.clear();
                if (v.isSelected()) {
                    selectedSets.addAll(musicSets);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                return;
            default:
                return;
        }
    }

    /**
     * State goes to ObjectStash rather than the Bundle; initView reads the same two
     * keys when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ObjectStash.put("ActivityPlaylistEdit_SetList", musicSets);
        ObjectStash.put("ActivityPlaylistEdit_SetList_Selected", selectedSets);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Only renames are applied here. The first set with a matching id takes the new name and
        // the loop stops; if no shown set matches, nothing changes.
        if (event instanceof MusicSetChangeEvent) {
            MusicSet set = ((MusicSetChangeEvent) event).getNewSet();
            Iterator it = musicSets.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MusicSet musicSet = (MusicSet) it.next();
                if (musicSet.getId() == set.getId()) {
                    musicSet.setName(set.getName());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The lists are cleared first, so a rerun of initView doesn't duplicate entries.
        musicSets.clear();
        selectedSets.clear();
        // Both keys are read with the true flag. A missing key leaves its list empty.
        List sets = (List) ObjectStash.get("ActivityPlaylistEdit_SetList", true);
        if (sets != null) {
            musicSets.addAll(sets);
        }
        List<MusicSet> selected = (List<MusicSet>) ObjectStash.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (selected != null) {
            selectedSets.addAll(selected);
        }
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistEdit.this.onBackPressed();
            }
        });
        View selectRootView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        // The select-all view fills the toolbar height at its end.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectRootView, layoutParams);
        selectAllView = selectRootView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The callback is built with null and with long-press drag off, and the helper is handed
        // to the adapter below.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        itemTouchCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter = new PlaylistEditAdapter(this, recyclerView, itemTouchHelper, musicSets, selectedSets);
        recyclerView.setAdapter(adapter);
        emptyViewHelper = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.playlist_is_empty));
        // Runs after the adapter is created because it reads the adapter's item count.
        updateEmptyState();

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Comes last because it needs the toolbar, selectAllView and adapter to exist.
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    /**
     * Runs on ThreadPool's executor with a snapshot of the selected sets and the clicked view.
     * Music is collected on that thread, and a non-empty result goes to the main thread through
     * runOnUiThread, where the anchor's id picks the action.
     */
    private static class SelectedSetsAction implements Runnable {
        final ActivityPlaylistEdit activity;
        final List sets;
        final boolean isAdd;
        final View anchor;

        SelectedSetsAction(ActivityPlaylistEdit activityPlaylistEdit, List list, boolean addMode, View view) {
            activity = activityPlaylistEdit;
            sets = list;
            isAdd = addMode;
            anchor = view;
        }

        @Override
        public void run() {
            List<Music> musics = DurationFormatter.collectMusics(sets, isAdd);
            // When no music is found, a toast is shown and no action runs.
            if (musics.isEmpty()) {
                ToastUtils.show(activity, R.string.select_musics_empty);
            } else {
                activity.runOnUiThread(new MenuActionRunnable(musics));
            }
        }

        /**
         * This class is not static, so it reads activity and anchor from the enclosing
         * SelectedSetsAction.
         */
        private class MenuActionRunnable implements Runnable {
            final List<Music> musics;

            MenuActionRunnable(List<Music> list) {
                musics = list;
            }

            @Override
            public void run() {
                activity.handleMenuAction(anchor.getId(), musics);
            }
        }
    }
}
