/*
 * Shows the library as four searchable sections (songs, albums, artists, folders) and acts on taps
 * in them. initView builds the toolbar, the SearchView and the adapter, then starts a load.
 * loadInBackground builds the sections from PlayerManager, and onDataLoaded hands them to the
 * adapter. Typing only passes a normalized key to the adapter and does not reload data. A tap on a
 * song plays it in a queue taken from the songs section, a tap on a set opens that set's screen,
 * and a tap on an item's menu button opens a menu dialog instead.
 */
package app.fragment;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.theme.dialog.ThemedIndexFragment;

import player.PlayerController;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.download.mp3.audio.music.R;

import app.search.AlbumItem;
import app.search.ListItem;
import app.search.SearchResultAdapter;
import app.search.SearchSection;
import app.search.SongItem;

import java.util.ArrayList;
import java.util.List;

import util.KeyboardUtils;
import common.ListUtils;
import common.StatusBarUtils;

import app.ui.EmptyStateHelper;

import app.skin.ThemeViewUpdater;

import theme.Theme;
import theme.ThemeManager;

import app.dialog.MusicMenuDialog;
import app.dialog.MusicSetMenuDialog;

import app.util.MusicPreferences;

import data.PlayerManager;

/**
 * 音乐查找
 */
public class SearchFragment extends ThemedIndexFragment implements SearchView.OnQueryTextListener, SearchResultAdapter.SearchResultListener {

    /**
     * Holds the section list. It is set once in initView, and onMusicChanged, onDataLoaded,
     * onQueryTextChange and loadInBackground read it without a null check.
     */
    private SearchResultAdapter adapter;

    /**
     * Created in code in initView and added to the toolbar rather than inflated from the layout.
     * onBack, onQueryTextSubmit and onItemClick use its edit text to hide the keyboard.
     */
    private SearchView searchView;

    /**
     * The songs of this set fill the songs section, and the set is also passed to the song menu
     * dialog. Nothing here reassigns it.
     */
    private MusicSet musicSet = MusicSet.createDefault();

    /**
     * Switches between the recycler view and the empty layout. It is created in initView after the
     * adapter.
     */
    private EmptyStateHelper emptyState;

    /**
     * Does nothing until initView has created the adapter; emptyState is set in the same method,
     * so both exist from then on. Shows the list when it has any item and the empty view
     * otherwise.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                emptyState.hideEmpty();
            } else {
                emptyState.showEmpty();
            }
        }
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Builds the play queue from the first section, which loadInBackground always fills with songs.
     * Returns null when there are no sections, the first section has no items, or its first item
     * is not a song.
     */
    private List<Music> collectMusic(SearchResultAdapter adapter, boolean shouldGetPlaylist) {
        List<SearchSection> sections = adapter.getSections();
        if (ListUtils.size(sections) == 0) {
            return null;
        }
        List<ListItem> items = shouldGetPlaylist ? sections.get(0).getAllItems() : sections.get(0).getDisplayItems();
        if (ListUtils.size(items) == 0) {
            return null;
        }
        if (!(items.get(0) instanceof SongItem)) {
            return null;
        }
        return ListUtils.map(items, SearchFragment::toMusic);
    }

    /**
     * collectMusic calls this only after checking that the first item is a SongItem.
     */
    private static Music toMusic(ListItem item) {
        return ((SongItem) item).getMusic();
    }

    @Override
    public void onMusicChanged(Music music) {
        // Marks every item as changed so the adapter rebinds all rows. Focus is then cleared from
        // the activity's content view 50 ms later rather than at once.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        }, 50);
    }

    @Override
    public void onRefreshUi() {
        // Each UI refresh starts a fresh load of all four sections. initView also calls this for
        // the first load.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Rebinds every row after the base class applies the theme. The null check covers a theme
        // change that arrives before initView has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBack() {
        // Hides the keyboard first, then leaves through the base back handling.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        super.onBack();
    }

    @Override
        protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        // Posted on the search view with a 100 ms delay, so it runs after initView has added the
        // view to the toolbar below.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View editText = searchView.getEditText();
                editText.requestFocus();
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 100);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout values, so the search view spans
        // the toolbar width.
        toolbar.addView(searchView, new Toolbar.LayoutParams(-1, -2));

        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchResultAdapter(activity);
        // With this fragment as the listener, item taps arrive in onItemClick.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        emptyState = new EmptyStateHelper(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyState.setEmptyText(getString(R.string.search_empty));

        // Must come after the adapter is set, because loadInBackground reads the adapter's current
        // sections.
        onRefreshUi();
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // The cast holds because loadInBackground returns a List<SearchSection>. updateEmptyState
        // runs after setSections so the empty view reflects the new item count.
        List<SearchSection> sections = (List<SearchSection>) result;
        adapter.setSections(sections);
        updateEmptyState();
    }

    @Override
    protected List<SearchSection> loadInBackground(Object arg) {
        // Copies the adapter's current sections so each new section can keep the expanded state of
        // the one at the same index.
        List<SearchSection> current = new ArrayList<>();
        if (this.adapter.getSectionCount() > 0) {
            current.addAll(this.adapter.getSections());
        }
        List<SearchSection> sections = new ArrayList<>(3);
        SearchSection section = new SearchSection(R.string.songs);
        section.setMusicList(PlayerManager.getInstance().getMusicsOf(musicSet));
        // A section index with no previous counterpart starts expanded. For example, on the first
        // load current is empty, so all four sections expand. If the user has collapsed albums
        // (index 1), it stays collapsed after a reload.
        section.setExpanded(current.size() <= 0 || current.get(0).isExpanded());
        sections.add(section);
        section = new SearchSection(R.string.albums);
        // The order of these four adds fixes the indexes used for the expanded state above and by
        // collectMusic, which reads only index 0.
        section.setMusicSetList(PlayerManager.getInstance().queryMusicSets(-5));
        section.setExpanded(current.size() <= 1 || current.get(1).isExpanded());
        sections.add(section);
        section = new SearchSection(R.string.artists);
        section.setMusicSetList(PlayerManager.getInstance().queryMusicSets(-4));
        section.setExpanded(current.size() <= 2 || current.get(2).isExpanded());
        sections.add(section);
        section = new SearchSection(R.string.folders);
        section.setMusicSetList(PlayerManager.getInstance().queryMusicSets(-6));
        section.setExpanded(current.size() <= 3 || current.get(3).isExpanded());
        sections.add(section);
        return sections;
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Returns true for the two tags it styles. Any other tag returns false and leaves the view
        // unstyled here.
        if ("editTextBackground".equals(tag)) {
            // Tints the edit text background by multiplying its colors by the theme color.
            view.getBackground().setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
        } else if ("editText".equals(tag)) {
            ((ThemeViewUpdater) ThemeManager.getInstance().getThemeFactory().getTagHandler()).applyEditTextStyle((EditText) view, theme);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String searchKey) {
        // The key is trimmed and lower-cased, so "  Love " becomes "love". The empty state is
        // rechecked because a new key can change the item count.
        adapter.setSearchKey(searchKey.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String searchKey) {
        // Submitting only hides the keyboard, because results already follow onQueryTextChange.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    public void onItemClick(View view, ListItem item) {
        // Every tap first hides the keyboard, whatever it then does.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        com.prisario.base.activity.BaseDialogFragment dialog = null;
        if (item.isMusic()) {
            Music music = ((SongItem) item).getMusic();
            // A tap anywhere on the row except its menu button plays the song. The menu button
            // opens the song menu instead.
            if (view.getId() != R.id.music_item_menu) {
                List<Music> list;
                // A queue setting of 1 builds the queue from all items of the songs section. Any
                // other value uses only the items on display.
                int queueType = MusicPreferences.getInstance().getQueueForSearching();
                list = collectMusic(adapter, queueType == 1);
                PlayerController.getInstance().playMusic(list, music);
                return;
            }
            dialog = MusicMenuDialog.newInstance(music, musicSet);
        } else {
            MusicSet set = ((AlbumItem) item).getMusicSet();
            if (view.getId() != R.id.music_item_menu) {
                // A set with id -6 opens the playlist screen, and any other set opens the album
                // screen.
                if (set.getId() == -6) {
                    ActivityPlaylistMusic.start(activity, set, false);
                } else {
                    ActivityAlbumMusic.start(activity, set, false);
                }
                return;
            }
            dialog = MusicSetMenuDialog.newInstance(set, false);
        }
        // Reached only after a menu-button tap, which is the only path that assigns dialog.
        dialog.show(activity.getSupportFragmentManager(), null);
    }

}
