/*
 * Builds a folder tree from the paths of every library track plus the tracks the library leaves
 * out, and lets the user walk it. loadInBackground gathers the tracks, finds the deepest folder
 * that contains them all, and hangs each track under a DirectorySet made by folderOf. onDataLoaded
 * then shows the folder that was open before the reload, if it still exists. currentSet is the
 * folder on screen: showSet sets it, and onItemClick, onBackPressed and the next reload all read
 * it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapter.DirectoryAdapter;
import app.dialog.DirectoryRestoreDialog;
import app.dialog.MusicMenuDialog;
import app.skin.SkinKeys;
import app.util.MusicSetUtil;
import common.StatusBarUtils;
import data.PlayerManager;
import directory.DirectoryEntry;
import directory.DirectoryItemListener;
import directory.DirectoryMusic;
import directory.DirectorySet;
import free.download.mp3.audio.music.R;
import player.PlayerController;
import theme.Theme;
import theme.ThemeManager;

/**
 * A file browser over the folders of the library's tracks, from the deepest folder that holds them
 * all. It also shows the tracks that the library leaves out (in the recycle bin or in a hidden
 * folder); a tap on one of those offers to restore it. Back goes up a folder.
 */
public class ActivityMusicDirectory extends BaseActivity implements DirectoryItemListener {

    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private DirectoryAdapter adapter;
    /**
     * The folder on screen; it is null only before the first load or when there are no tracks.
     */
    private DirectorySet currentSet;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_directory);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DirectoryAdapter(this, getLayoutInflater());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Starts the first load; each refresh rebuilds the whole tree from scratch.
        onRefreshUi();
    }

    @Override
    public void onRefreshUi() {
        reloadData();
    }

    /**
     * Builds the folder tree of every track: the library's, the recycle bin's and the hidden
     * folders'. Returns its top folder, or null when there are no tracks.
     */
    @Override
    protected Object loadInBackground(Object arg) {
        PlayerManager manager = PlayerManager.getInstance();
        List<Music> shown = manager.getMusicsOf(new MusicSet(-1));
        // A copy, because the tracks of each hidden folder are appended to it; hiddenFolders keeps
        // those folders' paths so that their DirectorySets can be flagged.
        List<Music> hidden = new ArrayList<>(manager.getMusicsOf(new MusicSet(-15)));
        Set<String> hiddenFolders = new HashSet<>();
        for (MusicSet folder : manager.queryMusicSets(-14)) {
            hiddenFolders.add(folder.getPath());
            hidden.addAll(manager.getMusicsOf(folder));
        }
        List<Music> all = new ArrayList<>(shown);
        all.addAll(hidden);
        // With no tracks at all the root is null, which onDataLoaded shows as an empty list.
        if (all.isEmpty()) {
            return null;
        }
        // top starts at the first track's folder and climbs until every track's folder equals it
        // or lies under it. Example: with /sdcard/Music/a.mp3 and then /sdcard/Podcasts/b.mp3, top
        // moves from /sdcard/Music to /sdcard.
        String top = parentOf(all.get(0).getPath());
        for (Music music : all) {
            String folder = parentOf(music.getPath());
            // The trailing slash keeps /sdcard/Music2 from counting as inside /sdcard/Music. When
            // top is already "/", no second slash is added, and since parentOf("/") is "/", the
            // climb ends there at the latest.
            while (!folder.equals(top) && !folder.startsWith(top.endsWith("/") ? top : top + "/")) {
                top = parentOf(top);
            }
        }
        Map<String, DirectorySet> sets = new HashMap<>();
        DirectorySet root = new DirectorySet(top, null, hiddenFolders.contains(top));
        sets.put(top, root);
        // Hidden flags are looked up by Music equality, so a track counts as hidden when it equals
        // one taken from the hidden lists.
        Set<Music> hiddenMusics = new HashSet<>(hidden);
        for (Music music : all) {
            // Every track's folder lies at or under top, so folderOf's climb always reaches the
            // root entered above.
            folderOf(parentOf(music.getPath()), sets, hiddenFolders).getMusics()
                    .add(new DirectoryMusic(music, hiddenMusics.contains(music)));
        }
        for (DirectorySet set : sets.values()) {
            // In every folder of the tree, the subfolders and the tracks are each sorted by title,
            // ignoring case.
            Collections.sort(set.getFolders(), (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
            Collections.sort(set.getMusics(), (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
        }
        return root;
    }

    /**
     * The set of the folder, made with those of its parents as needed.
     */
    private static DirectorySet folderOf(String path, Map<String, DirectorySet> sets, Set<String> hiddenFolders) {
        // The recursion climbs parentOf until it meets a folder already in sets, then creates the
        // missing folders on the way back down, each linked to its parent. Example: with only
        // /sdcard in sets, the path /sdcard/Music/Rock creates /sdcard/Music and then
        // /sdcard/Music/Rock.
        DirectorySet set = sets.get(path);
        if (set == null) {
            DirectorySet parent = folderOf(parentOf(path), sets, hiddenFolders);
            set = new DirectorySet(path, parent, hiddenFolders.contains(path));
            parent.getFolders().add(set);
            sets.put(path, set);
        }
        return set;
    }

    private static String parentOf(String path) {
        String parent = new File(path).getParent();
        // File.getParent gives null for "/" and for a bare name, so both map to "/".
        return parent == null ? "/" : parent;
    }

    /**
     * Shows the new tree at the folder shown before, or at its top when that folder is gone.
     */
    @Override
    protected void onDataLoaded(Object arg, Object result) {
        DirectorySet root = (DirectorySet) result;
        DirectorySet shown = root;
        if (root != null && currentSet != null) {
            // The old folder is found by path in the new tree, because all the DirectorySet
            // objects are new; null means that folder is gone.
            shown = find(root, currentSet.getPath());
        }
        showSet(shown != null ? shown : root);
    }

    private static DirectorySet find(DirectorySet set, String path) {
        // Depth-first search from set; the first folder with an equal path wins.
        if (set.getPath().equals(path)) {
            return set;
        }
        for (DirectorySet folder : set.getFolders()) {
            DirectorySet found = find(folder, path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void showSet(DirectorySet set) {
        currentSet = set;
        // The top folder, or no tree at all, shows the screen title with the path as subtitle;
        // deeper folders show their own title.
        if (set == null || set.getParent() == null) {
            toolbar.setTitle(R.string.music_directory);
            toolbar.setSubtitle(set == null ? null : set.getPath());
        } else {
            toolbar.setTitle(set.getTitle());
            toolbar.setSubtitle(set.getPath());
        }
        // set.getEntries gives the rows for that folder; with no tree the list is empty.
        adapter.setItems(set == null ? new ArrayList<>() : set.getEntries());
    }

    /**
     * A folder opens; a hidden track offers to restore it; another track plays with the shown
     * tracks of its folder, or its menu opens.
     */
    @Override
    public void onItemClick(DirectoryEntry entry, View view) {
        if (entry.isSet()) {
            showSet((DirectorySet) entry);
            return;
        }
        DirectoryMusic item = (DirectoryMusic) entry;
        // Hidden tracks never play or open the menu; they only offer the restore dialog.
        if (item.isHidden()) {
            DirectoryRestoreDialog.newInstance(item.getMusic()).show(getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.music_item_menu) {
            MusicMenuDialog.newInstance(item.getMusic(), MusicSetUtil.createMusicDirectorySet(this))
                    .show(getSupportFragmentManager(), null);
        } else {
            // The play list is currentSet's non-hidden tracks in sorted order, starting at the
            // tapped one, which belongs to currentSet because the adapter shows that folder's
            // entries.
            List<Music> musics = new ArrayList<>();
            for (DirectoryMusic music : currentSet.getMusics()) {
                if (!music.isHidden()) {
                    musics.add(music.getMusic());
                }
            }
            PlayerController.getInstance().playMusic(musics, item.getMusic());
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        adapter.updateCurrentMusic(music);
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time and leaves the screen only from the top folder or when
        // there is no tree.
        if (currentSet != null && currentSet.getParent() != null) {
            showSet(currentSet.getParent());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyDivider(recyclerView, SkinKeys.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }
}
