/*
 * Lets the user pick songs from the library and add them to the set passed in through
 * startActivity. The screen shows one of two adapters, a song list or a folder list, and
 * currentAdapter records which one is on screen. Every mode or set change goes through
 * refreshContent and onRefreshUi. These build a LoadRequest, and loadInBackground and onDataLoaded
 * dispatch on its type to fill the adapters and the set spinner. Confirming sends a ConfirmRequest
 * with the selected songs. It writes them to the source set, and the screen finishes when the
 * result comes back.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import free.download.mp3.audio.music.R;

import util.ColorUtils;
import common.Logger;
import utils.IntParser;
import util.DimenUtils;
import util.ToastUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import common.StatusBarUtils;
import util.ViewUtils;
import util.KeyboardUtils;

import dialog.DialogTracker;

import app.ui.EmptyStateHelper;

import app.skin.SkinKeys;

import adapter.FilterableAdapter;
import adapter.MusicAdapter;
import adapter.FolderAdapter;
import adapter.SelectionCountListener;

import menu.SetSortMenu;
import menu.MusicSetSortMenu;

import theme.Theme;
import theme.ThemeManager;
import theme.ThemeColors;

import app.util.MusicSetUtil;
import app.util.ToolbarColorHelper;

import listener.ItemClickListener;

import data.PlayerManager;

import progress.ProgressDialogHelper;

import player.PlayerController;

/**
 * Acts as click listener for the select-all and clear-search views, as text watcher for the search
 * box, and as item listener for the set spinner.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private Toolbar toolbar;
    private MenuItem switchMenuItem;
    private MenuItem sortMenuItem;
    private View selectAllLayout;
    private TextView confirmButton;
    private MusicRecyclerView recyclerView;
    private EmptyStateHelper listEmptyController;
    private FolderAdapter folderAdapter;
    private MusicAdapter musicAdapter;
    /**
     * Always points at either musicAdapter or folderAdapter. isInFolderMode compares against it by
     * identity.
     */
    private FilterableAdapter<?, ?> currentAdapter;
    private ImageView selectAllView;
    private EditText searchEditText;
    private CustomSpinner sortSpinner;
    private ImageView searchClearButton;
    private RecyclerIndexController indexBarController;
    /**
     * Target set from the launching intent. Confirmed songs are added to it, and it is kept out of
     * the spinner choices.
     */
    private MusicSet sourceSet;
    /**
     * Backs the spinner, so a spinner position indexes straight into this list.
     */
    private final List<MusicSet> setList = new ArrayList<>();
    private MusicSet currentSet;
    /**
     * Set shown before switching into folder mode, restored when switching back.
     */
    private MusicSet previousSet;

    /**
     * Runs on every selection change in musicAdapter. It syncs the select-all box, the title count
     * and the confirm button's visibility.
     */
    private final SelectionCountListener selectionListener = new SelectionCountListener() {
        @Override
        public void onCountChanged(int count) {
            selectAllView.setSelected(musicAdapter.isAllSelected());
            int selectedCount = musicAdapter.getSelectedCount();
            // The singular string is used only when exactly one song is selected. Zero and larger
            // counts take the plural form.
            toolbar.setTitle(selectedCount == 1 ?
                    ActivityMusicSelect.this.getString(R.string.select_music, selectedCount) :
                    ActivityMusicSelect.this.getString(R.string.select_musics, selectedCount));
            // Re-run after setTitle so the new title gets the toolbar colours.
            ToolbarColorHelper.apply(toolbar);
            // The confirm button is hidden while nothing is selected.
            ViewUtils.setVisible(confirmButton, count != 0);
        }
    };

    /**
     * Opening a folder switches back to the song list showing that folder as currentSet.
     */
    private final ItemClickListener<MusicSet> folderClickListener = new ItemClickListener<MusicSet>() {
        @Override
        public void onItemClick(MusicSet musicSet, View anchorView, int position) {
            // When the clicked set equals the current one, the existing object is kept. Either
            // way, currentSet ends up equal to musicSet.
            if (!currentSet.equals(musicSet)) {
                currentSet = musicSet;
            }
            // Clears the old songs first, so the previous set's list is not shown while the
            // folder's songs load.
            musicAdapter.setItems(new ArrayList<>());
            currentAdapter = musicAdapter;
            refreshContent();
        }
    };

    private void updateSortMenuVisibility() {
        // The sort item is hidden only in song mode when the current set's id is -2.
        sortMenuItem.setVisible(isInFolderMode() || currentSet.getId() != -2);
    }

    private void confirmSelection() {
        ConfirmRequest request = new ConfirmRequest();
        // With no selection, a toast is shown and no request is sent.
        if (musicAdapter.getSelectedCount() == 0) {
            ToastUtils.show(ActivityMusicSelect.this, R.string.select_musics_empty);
            return;
        }
        // Copies the selection into a new list, so later changes to the adapter's selection do not
        // alter the request.
        request.musicList = new ArrayList<>(musicAdapter.getSelectedMusics());
        request.targetSet = sourceSet;
        // The dialog stays up until onDataLoaded handles the ConfirmResult, resets DialogTracker
        // and finishes.
        ProgressDialogHelper.show(ActivityMusicSelect.this, getString(R.string.common_waiting));
        requestData(request);
    }

    private boolean isInFolderMode() {
        return currentAdapter == folderAdapter;
    }

    private boolean isRootSet() {
        // False while currentSet is null, otherwise true only for id -6. This is the kind of set
        // reached by opening a folder from the folder list.
        return currentSet != null && currentSet.getId() == -6;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (R.id.menu_switch == item.getItemId()) {
            // Toggles the mode. Leaving folder mode, or leaving a set opened from a folder,
            // returns to the song list and restores previousSet. Entering folder mode saves
            // currentSet so it can be restored.
            if (isInFolderMode() || isRootSet()) {
                currentAdapter = musicAdapter;
                currentSet = previousSet;
            } else {
                currentAdapter = folderAdapter;
                previousSet = currentSet;
            }
            refreshContent();
            KeyboardUtils.hideKeyboard(searchEditText, this);
        } else if (item.getItemId() == R.id.menu_sort) {
            // The menu item's view is used as the popup anchor. If it cannot be found, nothing is
            // shown.
            View anchor = toolbar.findViewById(item.getItemId());
            if (anchor != null) {
                showSortMenu(anchor);
            }
        }
        return true;
    }

    private void onConfirmClick(View view) {
        confirmSelection();
    }

    /**
     * Resyncs every mode-dependent view with currentAdapter, then starts a reload through
     * onRefreshUi.
     */
    private void refreshContent() {
        if (isInFolderMode()) {
            selectAllLayout.setVisibility(View.GONE);
            listEmptyController.setEmptyImage(R.drawable.folder_empty_image);
            listEmptyController.setEmptyText(getString(R.string.folder_is_empty));
        } else {
            selectAllLayout.setVisibility(View.VISIBLE);
            listEmptyController.setEmptyImage(R.drawable.music_empty_image);
            listEmptyController.setEmptyText(getString(R.string.music_empty));
            ((AppBarLayout) findViewById(R.id.appbar_layout)).setExpanded(true, false);
        }
        // The switch icon shows the song-list icon while the folder list, or a set opened from it,
        // is on screen. Otherwise it shows the folder icon.
        switchMenuItem.setIcon(isInFolderMode() || isRootSet() ? R.drawable.vector_menu_switch_music : R.drawable.vector_menu_switch_folder);
        // The watcher is detached while the box is loaded with the adapter's own filter. Otherwise
        // afterTextChanged would fire and reapply that filter and the empty-state check.
        searchEditText.removeTextChangedListener(this);
        searchEditText.setText(currentAdapter.getFilter());
        Editable text = searchEditText.getText();
        // Puts the cursor after the restored text.
        searchEditText.setSelection(text.length());
        searchEditText.addTextChangedListener(this);
        // In debug builds, shows a toast if the recycler holds an adapter other than the two known
        // ones.
        if (Logger.DEBUG && recyclerView.getAdapter() != musicAdapter && recyclerView.getAdapter() != folderAdapter) {
            ToastUtils.show(this, "此处有问题，需要修改");
        }
        // Only swaps the adapter when it changed, so an unchanged list keeps its scroll position.
        if (recyclerView.getAdapter() != currentAdapter) {
            recyclerView.setAdapter(currentAdapter);
        }
        listEmptyController.hideEmpty();
        updateSortMenuVisibility();
        onRefreshUi();
    }

    public static void startActivity(Context context, MusicSet sourceSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        // Read back in initData under the same key. The set must be Parcelable.
        intent.putExtra("KEY_MUSIC_SET", sourceSet);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(view -> onBackClick(view));
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        // Starts with the folder icon because the screen opens in song mode.
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));

        selectAllLayout = rootView.findViewById(R.id.select_all_layout);
        confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(view -> onConfirmClick(view));

        musicAdapter = new MusicAdapter(getLayoutInflater());
        folderAdapter = new FolderAdapter(getLayoutInflater());
        // Song mode is the starting mode.
        currentAdapter = musicAdapter;
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);
        musicAdapter.setSelectionListener(selectionListener);
        folderAdapter.setItemClickListener(folderClickListener);

        listEmptyController = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        selectAllView = rootView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        searchClearButton = findViewById(R.id.search_edit_clear);
        searchClearButton.setOnClickListener(this);
        searchEditText = rootView.findViewById(R.id.search_edit_text);
        // Search text is limited to 120 characters.
        EditTextUtil.setMaxLength(searchEditText, 120);
        searchEditText.addTextChangedListener(this);
        sortSpinner = rootView.findViewById(R.id.main_info_spinner);
        // No sets are known yet, so the spinner starts with only the built-in sets, or is empty
        // when currentSet has id -6.
        updateSpinner(null, currentSet.getId() == -6);
        sortSpinner.setOnItemClickListener(this);

        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexBarController = new RecyclerIndexController(recyclerView, indexBar);
        // Issues the first LoadRequest for the starting mode and set.
        onRefreshUi();
    }

    /**
     * Rebuilds setList and the spinner entries. For a set with id -6, only the loaded sets are
     * offered. Otherwise the all-songs, recent-play, recent-add and most-played sets come first,
     * followed by the loaded playlists.
     */
    private void updateSpinner(List<MusicSet> items, boolean isSpecialSet) {
        setList.clear();
        if (isSpecialSet) {
            if (items != null) {
                setList.addAll(items);
            }
        } else {
            MusicSet allSongs = MusicSetUtil.createAllSongsSet(this);
            allSongs.setName(getString(R.string.all_songs));
            setList.add(allSongs);
            setList.add(MusicSetUtil.createRecentPlaySet(this));
            setList.add(MusicSetUtil.createRecentAddSet(this));
            setList.add(MusicSetUtil.createMostPlayedSet(this));
            if (items != null) {
                setList.addAll(items);
            }
            // Drops the target set so songs cannot be picked from the set they are being added to.
            // This relies on MusicSet equality.
            setList.remove(sourceSet);
        }
        String[] entries = new String[setList.size()];
        // Stays -1 when currentSet is not in the list. The spinner then receives -1 as its
        // selection.
        int selectedIndex = -1;
        for (int i = 0; i < setList.size(); i++) {
            entries[i] = MusicSetUtil.getDisplayName(setList.get(i));
            if (IntParser.isEqual(currentSet, setList.get(i))) {
                selectedIndex = i;
            }
        }
        sortSpinner.setEntries(entries);
        sortSpinner.setSelection(selectedIndex);
    }

    private void showSortMenu(View anchor) {
        (isInFolderMode() ? new SetSortMenu(this) : new MusicSetSortMenu(this, currentSet, false, true)).show(anchor);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        if (arg instanceof LoadRequest) {
            LoadRequest request = (LoadRequest) arg;
            LoadResult result = new LoadResult();
            // Folder mode only fills folderList. Song mode fills the other three fields.
            if (request.folderMode) {
                result.folderList = PlayerManager.getInstance().queryMusicSets(-6);
            } else {
                // The target set's songs are loaded too, so musicAdapter knows which songs are
                // already in it.
                result.sourceMusicList = PlayerManager.getInstance().getMusicsOf(request.sourceSet);
                result.currentMusicList = PlayerManager.getInstance().getMusicsOf(request.currentSet);
                // Spinner choices depend on the current set: sets queried with -6 when its id is
                // -6, otherwise playlists.
                result.spinnerSets = request.currentSet.getId() == -6 ?
                        PlayerManager.getInstance().queryMusicSets(-6) :
                        PlayerManager.getInstance().getPlaylists(true);
            }
            return result;
        }
        if (arg instanceof ConfirmRequest) {
            ConfirmRequest request = (ConfirmRequest) arg;
            ConfirmResult result = new ConfirmResult();
            PlayerManager.getInstance().addMusicsToSet(request.musicList, request.targetSet);
            // For a target set with id 1, each added song also gets setFavorite(1), and the player
            // controller is given the updated songs.
            if (request.targetSet.getId() == 1) {
                for (Music music : request.musicList) {
                    music.setFavorite(1);
                }
                PlayerController.getInstance().updateMusicList(request.musicList);
            }
            // Reached only after addMusicsToSet returns. An exception there leaves no success
            // result.
            result.success = true;
            return result;
        }
        return super.loadInBackground(arg);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        if (arg instanceof LoadRequest) {
            LoadRequest request = (LoadRequest) arg;
            LoadResult loadResult = (LoadResult) result;
            // A result whose mode no longer matches the screen is dropped. This keeps a slow load
            // from overwriting a list the user has already switched away from.
            if (request.folderMode) {
                if (isInFolderMode()) {
                    folderAdapter.setItems(loadResult.folderList);
                    if (currentAdapter.getItemCount() == 0) listEmptyController.showEmpty(); else listEmptyController.hideEmpty();
                }
            } else if (!isInFolderMode()) {
                musicAdapter.setItems(loadResult.currentMusicList);
                musicAdapter.setSourceMusicList(loadResult.sourceMusicList);
                if (currentAdapter.getItemCount() == 0) listEmptyController.showEmpty(); else listEmptyController.hideEmpty();
                // The spinner is rebuilt from the same request's set, so its selection matches the
                // list just shown.
                updateSpinner(loadResult.spinnerSets, request.currentSet.getId() == -6);
            }
        } else if (arg instanceof ConfirmRequest) {
            // finish runs before the queue refresh. Both use the saved result, so the order does
            // not change what is refreshed.
            DialogTracker.reset();
            finish();
            ConfirmResult confirmResult = (ConfirmResult) result;
            if (confirmResult.success) {
                PlayerController.getInstance().refreshQueue();
            }
        }
    }

    /**
     * Snapshots the current mode and sets into the request, so onDataLoaded can tell whether the
     * result is still relevant.
     */
    @Override
    public void onRefreshUi() {
        LoadRequest request = new LoadRequest();
        request.folderMode = isInFolderMode();
        request.currentSet = currentSet;
        request.sourceSet = sourceSet;
        requestData(request);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        listEmptyController.applyTheme(theme);
        ThemeManager.getInstance().applyDivider(recyclerView, SkinKeys.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Both sets start as the all-songs set, so switching back from folder mode before any
        // choice restores all songs.
        currentSet = previousSet = MusicSetUtil.createAllSongsSet(this);
        if (getIntent() != null) {
            sourceSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // Without a target set, this returns true at once and skips the base class's initData.
        if (sourceSet == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Filtering is case-insensitive on the lowercased text. Empty input gives "", which clears
        // the filter.
        String filter = IntParser.isEmpty(editable) ? "" : editable.toString().toLowerCase();
        currentAdapter.setFilter(filter);
        ViewUtils.setVisible(searchClearButton, !TextUtils.isEmpty(editable));
        // Re-checks the empty state after every edit, because the filter can hide every row.
        if (currentAdapter.getItemCount() == 0) listEmptyController.showEmpty(); else listEmptyController.hideEmpty();
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int normalTint;
            int selectedTint;
            // When the theme colour equals the bar colour, the select-all icon uses the secondary
            // text and title colours. Otherwise it uses the ThemeColors tint with the theme colour
            // for the selected state.
            if (theme.getThemeColor() == theme.getBarColor()) {
                normalTint = theme.getSecondaryTextColor();
                selectedTint = theme.getTitleColor();
            } else {
                normalTint = ThemeColors.getSelectAllNormalTint(theme.isLightTheme());
                selectedTint = theme.getThemeColor();
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(normalTint, selectedTint));
            return true;
        }
        if ("editTextBackground".equals(tag)) {
            // Rounded 8dp background at alpha 0x14: black on light themes, white on dark ones.
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(DimenUtils.dpToPx(view.getContext(), 8.0F),
                    theme.isLightTheme() ? 0x14000000 : 0x14FFFFFF));
            return true;
        }
        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTitleColor());
                // The hint uses the title colour at alpha 128, about half opacity.
                textView.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTitleColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTitleColor()));
            }
            return true;
        }
        if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ThemeColors.getSelectBoxTint(theme));
            }
            return true;
        }
        if ("buttonConfirm".equals(tag)) {
            int radius = DimenUtils.dpToPx(view.getContext(), 4.0F);
            ViewUtils.setBackground(view, DrawableUtils.createRoundedSelector(theme.getThemeColor(),
                    0x33FFFFFF, radius));
            return true;
        }
        // Tags not handled here fall through to the base class.
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onBackPressed() {
        // In song mode on a set with id -6, back returns to the folder list instead of closing the
        // screen.
        if (!isInFolderMode() && currentSet.getId() == -6) {
            currentAdapter = folderAdapter;
            refreshContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_edit_clear) {
            // Clearing the text fires afterTextChanged, which removes the filter and hides the
            // clear button.
            searchEditText.setText("");
        } else if (id == R.id.main_info_selectall) {
            // Toggles the box first, then selects or deselects every song to match its new state.
            view.setSelected(!view.isSelected());
            musicAdapter.selectAll(view.isSelected());
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the dialog tracker in case a confirm was still pending when the screen was
        // destroyed.
        DialogTracker.reset();
        // The field is only assigned at the end of initView, so it can still be null here.
        if (indexBarController != null) {
            indexBarController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position maps straight onto setList, which updateSpinner keeps in the same order as
        // the entries.
        currentSet = setList.get(position);
        updateSortMenuVisibility();
        onRefreshUi();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the keyboard whenever the window loses focus, for example when a popup opens.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(searchEditText, this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Only the fields for the request's mode are filled. The rest stay null.
     */
    private static class LoadResult {
        List<MusicSet> folderList;
        List<Music> sourceMusicList;
        List<Music> currentMusicList;
        List<MusicSet> spinnerSets;
    }

    /**
     * Copies of the screen state at the time of the request.
     */
    private static class LoadRequest {
        boolean folderMode;
        MusicSet currentSet;
        MusicSet sourceSet;
    }

    private static class ConfirmResult {
        boolean success;
    }

    /**
     * The songs to add and the set they are added to.
     */
    private static class ConfirmRequest {
        List<Music> musicList;
        MusicSet targetSet;
    }
}
