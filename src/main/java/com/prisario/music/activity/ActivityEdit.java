/*
 * Batch-edit screen for a song list: it shows the songs with checkboxes, a search filter and an
 * index bar, and applies actions to the checked songs. initView reads the set, the song to focus
 * and a scroll offset from the intent, plus an optional stashed list, then builds the adapter and
 * triggers a load. loadInBackground fetches the songs and onDataLoaded hands them to the adapter,
 * scrolls to the focused song once, and rebinds the index bar. The adapter reports selection
 * changes through onCountChanged. Search text narrows the list through afterTextChanged. onClick
 * sends the checked songs to a playlist, play, enqueue, favourite or more action, and clears the
 * selection after most of them. Favourite-mode sets swap favourite to remove and more to share.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import player.PlayerController;

import adapter.MusicEditAdapter;
import adapter.SelectionCountListener;
import app.dialog.CommonDialog;
import app.skin.SkinKeys;
import app.util.MusicShareUtils;
import app.ui.EmptyStateHelper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import menu.MusicPopupMenu;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.DimenUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import utils.IntParser;
import common.ListUtils;
import util.ObjectStash;
import common.StatusBarUtils;
import util.ColorUtils;
import util.ToastUtils;
import util.ViewUtils;

import dialog.DialogTracker;

import operation.DeleteOperation;

import style.ThemeHelper;

import data.BackgroundExecutor;
import data.PlayerManager;

import progress.ProgressDialogHelper;

import theme.Theme;
import theme.ThemeManager;

public class ActivityEdit extends BaseActivity implements View.OnClickListener, SelectionCountListener, TextWatcher {
    private MusicSet musicSet;
    private List<Music> musicList;
    private MusicRecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView selectAllIcon;
    private MusicEditAdapter adapter;
    /**
     * Cleared on the first onDataLoaded so the jump to focusMusic happens only once, not on later
     * reloads.
     */
    private boolean firstLoad = true;
    private ImageView clearButton;
    private EmptyStateHelper emptyController;
    private int topOffset;
    private EditText searchEdit;
    private RecyclerIndexController indexBarController;
    /**
     * True when the set's type is 1; it decides what the favourite and more buttons do and which
     * icons and labels they get.
     */
    private boolean isFavouriteMode;
    private Music focusMusic;

    /**
     * Extras are read back in initView; topOffset is the pixel offset used when scrolling to
     * the song on first load.
     */
    public static void start(Context context, MusicSet set, Music music, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", music);
        intent.putExtra("topOffset", topOffset);
        context.startActivity(intent);
    }

    /**
     * Opens a progress dialog; dismissWaiting closes it by resetting DialogTracker.
     */
    private void showWaiting() {
        ProgressDialogHelper.show(this, getString(R.string.common_waiting));
    }

    private void dismissWaiting() {
        DialogTracker.reset();
    }

    /**
     * Adds the songs to MusicSet(1) on a background thread. It also sets each song's favourite
     * flag to 1, updates the player's copies of the songs and saves the queue. Back on the UI
     * thread it shows a toast, closes the waiting dialog and clears the selection. A false return
     * from addMusicsToSet gives the "list contains music" toast, but the songs are still flagged.
     */
    private void addToFavourites(final List<Music> musics) {
        showWaiting();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean added = PlayerManager.getInstance().addMusicsToSet(musics, new MusicSet(1));
                for (Music m : musics) {
                    m.setFavorite(1);
                }
                PlayerController.getInstance().updateMusicList(musics);
                PlayerController.getInstance().saveQueue();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ActivityEdit.this,
                                added ? R.string.succeed : R.string.list_contains_music);
                        dismissWaiting();
                        refreshSelection();
                    }
                });
            }
        });
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // A stashed list takes priority: it is copied and passed to loadMusics. Without one, the
        // songs are fetched for musicSet.
        if (musicList != null) {
            List<Music> list = new ArrayList<>(musicList);
            return PlayerManager.getInstance().loadMusics(list);
        }
        return PlayerManager.getInstance().getMusicsOf(musicSet);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        List<Music> musicList = (List<Music>) result;
        // An empty or missing result closes the screen instead of showing an empty editor.
        if (ListUtils.isEmpty(musicList)) {
            finish();
            return;
        }
        adapter.setSourceList(musicList);
        // 首次加载时滚动到指定的歌曲
        if (firstLoad) {
            firstLoad = false;
            if (focusMusic != null) {
                int selectIndex = musicList.indexOf(focusMusic);
                // Index 0 is already at the top and -1 means the song is absent, so only positive
                // indexes scroll.
                if (selectIndex > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(selectIndex, topOffset);
                        // Posted so a second plain scroll runs after the pending layout pass and
                        // brings the row into view once the list has laid out.
                        recyclerView.post(() -> scrollToIndex(layoutManager, selectIndex));
                    }
                }
            }
        }
        if (adapter.getItemCount() == 0) {
            emptyController.showEmpty();
        } else {
            emptyController.hideEmpty();
        }
        // The index bar is built from the filtered list, so its letters match the rows currently
        // shown.
        indexBarController.bind(musicSet, adapter.getFilteredList());
    }

    private static void scrollToIndex(LinearLayoutManager layoutManager, int selectIndex) {
        layoutManager.scrollToPosition(selectIndex);
    }

    @Override
    public void onRefreshUi() {
        // A library change reloads the songs through the base class, which ends in onDataLoaded.
        reloadData();
    }

    @Override
    protected int getNavigationBarColor(Theme theme) {
        return ThemeHelper.navigationBarColor(this,theme);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Re-applies the list divider for the new theme after the base theming.
        ThemeManager.getInstance().applyDivider(recyclerView, SkinKeys.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * Unchecks select-all and clears the adapter's selection; called after actions that consume
     * the selection and when the playlist picker returns OK.
     */
    public void refreshSelection() {
        selectAllIcon.setSelected(false);
        adapter.clearSelection();
    }

    private void clearSearch(View view) {
        searchEdit.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The filter key is lower-cased, and empty input becomes "", which removes the filter.
        String key = IntParser.isEmpty(s) ? "" : s.toString().toLowerCase();
        adapter.setFilter(key);
        ViewUtils.setVisible(clearButton, !TextUtils.isEmpty(s));
        // The select-all marker, index bar and empty view are all refreshed because filtering
        // changes which rows exist.
        selectAllIcon.setSelected(adapter.isAllSelected());
        indexBarController.bind(musicSet, adapter.getFilteredList());
        if (adapter.getItemCount() == 0) {
            emptyController.showEmpty();
        } else {
            emptyController.hideEmpty();
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int normalColor, selectedColor;
            // When the theme color equals the bar color, a theme-colored tint would vanish on the
            // toolbar that holds this icon, so text and secondary-text colors are used instead.
            if (theme.getThemeColor() == theme.getBarColor()) {
                normalColor = theme.getSecondaryTextColor();
                selectedColor = theme.getTextColor();
            } else {
                normalColor = theme.getTextColor();
                selectedColor = theme.getThemeColor();
            }
            ImageViewCompat.setImageTintList(((ImageView) view),
                    ColorUtils.createColorStateList(normalColor, selectedColor));
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // Only light solid themes get the faint dark line; other themes keep whatever
            // background the layout gives.
            if (theme.isLightTheme() && theme.isSolidTheme()) {
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        ColorUtils.createColorStateList(theme.getTextColor(), theme.getTextColor(),
                                theme.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view),
                        ColorUtils.createColorStateList(theme.getTextColor(), theme.getTextColor(),
                                theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // Search field background: an 8 dp rounded rectangle with a faint overlay that is dark
            // on light themes and light on dark ones.
            ViewUtils.setBackground(view, DrawableUtils
                    .createRoundRect(DimenUtils.dpToPx(view.getContext(), 8),
                            theme.isLightTheme() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = ((TextView) view);
                textView.setTextColor(theme.getTextColor());
                // The hint uses the text color at alpha 0x80, about half opacity.
                textView.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 0x80));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to ActivityPlaylistSelect.startSelect in onClick,
        // so a successful playlist add clears the selection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshSelection();
        }
    }

    @Override
    public void onClick(View v) {
        // Snapshot of the current selection, taken before the switch so every action works on a
        // fixed list even if the selection changes during it.
        List<Music> musicList = new ArrayList<>(adapter.getSelectedSet());
        switch (v.getId()) {
            case R.id.main_info_add:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                } else {
                    // The selection stays in place here; it is cleared later, in onActivityResult,
                    // on success.
                    ActivityPlaylistSelect.startSelect(ActivityEdit.this, musicList, 1);
                }
                break;
            case R.id.main_info_play:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                } else {
                    ToastUtils.show(this,
                            getString(R.string.edit_play_tips, musicList.size()));
                    PlayerController.getInstance()
                            .playMusic(musicList, 0);
                    refreshSelection();
                }
                break;
            case R.id.main_info_enqueue:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                } else {
                    ToastUtils.show(this,
                            getString(R.string.enqueue_msg_count, musicList.size()));
                    PlayerController.getInstance().addToQueue(musicList);
                    refreshSelection();
                }
                break;
            case R.id.main_info_favourite:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                } else {
                    // In favourite mode (set type 1) this button removes songs through a delete
                    // dialog and the more button shares them; the icons and labels are swapped to
                    // match in initView.
                    if (isFavouriteMode) {
                        CommonDialog dialog = CommonDialog.newInstanceWithData(2,
                                new DeleteOperation().setMusicSet(musicSet).setMusicList(musicList));
                        dialog.show(getSupportFragmentManager(), null);
                    } else {
                        addToFavourites(musicList);
                    }
                }
                break;
            case R.id.main_info_more:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                } else {
                    if (isFavouriteMode) {
                        MusicShareUtils.share(this, musicList);
                    } else {
                        new MusicPopupMenu(this, musicSet, musicList).show(v);
                    }
                }
                break;
            case R.id.main_info_selectall:
                // With no visible rows there is nothing to select, so the toggle is ignored and
                // the icon keeps its state.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                // The view's selected flag is the toggle state; selectAll is called with its new
                // value.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    adapter.selectAll(true);
                } else {
                    adapter.selectAll(false);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Null-checked so destroying the activity before initView created the controller does not
        // fail.
        if (indexBarController != null) {
            indexBarController.release();
        }
        // Closes any progress dialog still open, for example if the activity is destroyed while
        // addToFavourites is running.
        dismissWaiting();
        super.onDestroy();
    }

    @Override
    public void onCountChanged(int count) {
        // Keeps the select-all marker in step with the adapter and picks the singular or plural
        // title string by count.
        selectAllIcon.setSelected(adapter.isAllSelected());
        toolbar.setTitle(count == 1 ? getString(R.string.select_music, count) :
                getString(R.string.select_musics, count));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        topOffset = getIntent().getIntExtra("topOffset", 0);
        if (musicSet == null) {
            // Without a set in the intent, a placeholder MusicSet(-1) is used so later getType()
            // calls have an object to work on.
            musicSet = new MusicSet(-1);
        }
        // Optional list placed in ObjectStash by the caller; when present, loadInBackground uses
        // it instead of the set's songs.
        musicList = (List<Music>) ObjectStash.get("EditMusicList", true);
        isFavouriteMode = musicSet.getType() == 1;
        focusMusic = getIntent().getParcelableExtra("music");
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The select-all control is inflated without a parent and added to the toolbar at the end,
        // vertically centred.
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAll, params);
        selectAll.findViewById(R.id.main_info_selectall).setOnClickListener(this);
        selectAllIcon = selectAll.findViewById(R.id.main_info_selectall);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet,
                musicSet.getType() > 0);
        adapter.setSelectionListener(this);
        if (focusMusic != null) {
            // The focused song is pre-selected before the adapter is attached, so the initial
            // count in onCountChanged can already be 1.
            adapter.selectMusic(focusMusic);
        }
        recyclerView.setAdapter(adapter);
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexBarController = new RecyclerIndexController(recyclerView, indexBar);

        emptyController = new EmptyStateHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyController.setEmptyText(getString(R.string.music_empty));

        findViewById(R.id.search_edit_clear).setOnClickListener(this::clearSearch);

        this.clearButton = findViewById(R.id.search_edit_clear);
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // Search input is limited to 120 characters.
        EditTextUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_favourite).setOnClickListener(this);
        if (isFavouriteMode) {
            ((ImageView) findViewById(R.id.main_info_favourite_image)).setImageResource(R.drawable.vector_editor_remove);
            ((TextView) findViewById(R.id.main_info_favourite_text)).setText(R.string.remove);
            ((ImageView) findViewById(R.id.main_info_more_image)).setImageResource(R.drawable.vector_editor_share);
            ((TextView) findViewById(R.id.main_info_more_text)).setText(R.string.share);
        }
        // Loading starts only after the adapter, index bar controller and empty helper exist,
        // because onDataLoaded uses all three.
        onRefreshUi();
        // Sets the toolbar title and select-all marker once for the starting selection, because no
        // selection change has been reported yet.
        onCountChanged(adapter.getSelectedSet().size());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }
}
