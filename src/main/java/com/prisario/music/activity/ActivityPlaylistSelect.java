/*
 * Lets the user choose playlists and adds a list of music to them. Every entry point stashes the
 * music under key_select_music in ObjectStash, and initView takes it into selectedMusics, restores
 * any saved playlist choice, and calls onRefreshUi to load data. loadInBackground fetches the
 * playlists and tags each set that already holds all the music as disabled. addToPlaylist writes
 * on BackgroundExecutor, then sets RESULT_OK and finishes on the main thread, which is the result
 * ActivityPlaylistEdit waits for with request code 1.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlaylistSelectAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import data.BackgroundExecutor;
import data.PlayerManager;

import free.download.mp3.audio.music.R;

import app.util.ToolbarColorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import player.PlayerController;

import theme.Theme;

import util.DimenUtils;
import util.DrawableUtils;
import util.MainThreadExecutor;
import util.ObjectStash;
import common.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistSelectAdapter.OnConfirmVisibilityListener {

    private PlaylistSelectAdapter adapter;
    private View addButton;
    /**
     * Filled only in initView from ObjectStash, and read by the add path and onRefreshUi.
     */
    private final List<Music> selectedMusics = new ArrayList<>();

    private void addToPlaylist() {
        if (selectedMusics == null || selectedMusics.isEmpty()) {
            ToastUtils.show(this, R.string.select_musics_empty);
            return;
        }
        // The choice is copied so the background thread works on a fixed set of playlists. An
        // empty choice stops here, before any thread runs.
        final List chosen = new ArrayList<MusicSet>(adapter.getSelectedSets());
        if (chosen.isEmpty()) {
            ToastUtils.show(this, R.string.select_playlist_empty);
            return;
        }
        Runnable addRunnable = new Runnable() {
            @Override
            public void run() {
                // The result picks the toast: false shows list_contains_music instead of succeed.
                boolean added = PlayerManager.getInstance().addMusicsToSets(selectedMusics, chosen);
                // contains relies on MusicSet.equals to match the set with id 1. When that set is
                // among the targets, each music is also flagged as a favorite and the player's
                // list is updated.
                if (chosen.contains(new MusicSet(1))) {
                    for (Music music : selectedMusics)
                        music.setFavorite(1);
                    PlayerController.getInstance().updateMusicList(selectedMusics);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is set before finish so the calling activity receives
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                        PlayerController.getInstance().notifyDataChanged();
                        ToastUtils.show(ActivityPlaylistSelect.this, added ? R.string.succeed : R.string.list_contains_music);
                    }
                });
            }
        };
        BackgroundExecutor.execute(addRunnable);
    }

    private static void startSelectFromSet(Activity activity, ArrayList musics) {
        ActivityPlaylistSelect.startSelect(activity, musics, 0);
    }

    /**
     * Called on BackgroundExecutor from openForSet. The set's music is read on that thread, and
     * the activity is then started from the main thread.
     */
    private static void loadSetMusic(MusicSet set, final Activity activity) {
        final ArrayList musics = PlayerManager.getInstance().getMusicsOf(set);
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                ActivityPlaylistSelect.startSelectFromSet(activity, musics);
            }
        };
        MainThreadExecutor.getInstance().post(loadRunnable);
    }

    /**
     * Entry point for a single set. Its music is loaded off the main thread, and then the screen
     * starts with request code 0, so no result comes back.
     */
    public static void openForSet(final Activity activity, final MusicSet set) {
        Runnable openRunnable = new Runnable() {
            @Override
            public void run() {
                ActivityPlaylistSelect.loadSetMusic(set, activity);
            }
        };
        BackgroundExecutor.execute(openRunnable);
    }

    /**
     * The music goes through ObjectStash, not the intent. Request code 0 means a plain start
     * with no result; any other value uses startActivityForResult.
     */
    public static void startSelect(Activity activity, List<Music> musics, int requestCode) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        ObjectStash.put("key_select_music", musics);
        if (requestCode != 0)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
    }

    public static void startWithMusic(Context context, Music music) {
        // A single music is wrapped in a list of capacity 1, so the stash holds a list as initView
        // expects.
        List list = new ArrayList(1);
        list.add(music);
        ObjectStash.put("key_select_music", list);
        AndroidUtil.start(context, ActivityPlaylistSelect.class);
    }

    public static void startWithMusics(Context context, List<Music> musics) {
        ObjectStash.put("key_select_music", musics);
        AndroidUtil.start(context, ActivityPlaylistSelect.class);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        List musics = (List) arg;
        List sets = PlayerManager.getInstance().getPlaylists(true);
        // containsAll uses Music.equals and is true for an empty music list, so with no music
        // every set is disabled. For example, music [a, b] disables a set holding [a, b, c] but
        // not one holding [a].
        for (MusicSet set : (List<MusicSet>) sets) {
            if (PlayerManager.getInstance().getMusicsOf(set).containsAll(musics))
                set.setTag("disabled");
        }
        return sets;
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        if (adapter != null)
            adapter.setData((List) result);
    }

    @Override
    public void onRefreshUi() {
        // The background load gets a copy, so it reads a snapshot rather than the live list.
        requestData(new ArrayList<>(selectedMusics));
    }

    public void selectSet(MusicSet set) {
        if (adapter != null)
            adapter.addSet(set);
    }

    @Override
    public void onConfirmVisibilityChanged(int visibility) {
        // Only VISIBLE shows the button; INVISIBLE and GONE both hide it.
        ViewUtils.setVisible(addButton, visibility == View.VISIBLE);
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("buttonConfirm".equals(tag)) {
            // 4 dp is converted to pixels for the screen density and used as the corner radius of
            // the theme-coloured selector.
            int radius = DimenUtils.dpToPx(view.getContext(), 4.0f);
            ViewUtils.setBackground(view, DrawableUtils.createRoundedSelector(theme.getThemeColor(), 0x33FFFFFF, radius));
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys initView reads, so the music and the chosen playlists
        // survive recreation.
        ObjectStash.put("key_select_music", selectedMusics);
        ObjectStash.put("key_select_set", adapter.getSelectedSets());
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The key is read with the true flag. If the key is empty, selectedMusics keeps its
        // current contents.
        List musics = (List) ObjectStash.get("key_select_music", true);
        if (musics != null) {
            selectedMusics.clear();
            selectedMusics.addAll(musics);
        }
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistSelect.this.onBackPressed();
            }
        });
        ToolbarColorHelper.apply(toolbar);
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new PlaylistSelectAdapter(getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        addButton = rootView.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToPlaylist();
            }
        });
        Set<MusicSet> musicSets = (Set<MusicSet>) ObjectStash.get("key_select_set", true);
        // Restored sets are applied before onRefreshUi, so the loaded data shows them as selected.
        if (musicSets != null)
            adapter.setSelectedSets(musicSets);
        // Loads the playlists for the current music, and the result reaches the adapter through
        // onDataLoaded.
        onRefreshUi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }
}
