/*
 * Searches local storage for .lrc files matching a track and saves the chosen text as the track's
 * lyric. start passes the track plus a title and artist to prefill, and initView fills the fields
 * and runs a first search at once. search clears the list and calls requestData with the two field
 * values. loadInBackground walks three roots with collect into one ordered set, and onDataLoaded
 * puts the files into the ArrayAdapter. Tapping a result reads the file into the save dialog;
 * saveLyric then writes the text and points the track at the file, trying a second folder when the
 * first write fails.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.dialog.LyricNetSaveDialog;
import app.loader.LyricLoadManager;
import app.lyric.LyricLoader;
import app.source.FileLyricSource;
import app.util.IoUtils;
import app.util.ToolbarColorHelper;
import common.StatusBarUtils;
import free.download.mp3.audio.music.R;
import theme.ThemeManager;
import util.EditTextUtil;
import util.ToastUtils;

/**
 * Looks for a lyric for a track. No lyric server is known to the app, so the search runs over the
 * device's storage: the .lrc files in the track's folder, in the shared storage (a few folders
 * deep) and in the app's lyric folder whose names hold the title (the artist when no title is
 * given). A found file opens in LyricNetSaveDialog; the text saved there becomes the track's lyric.
 */
public class ActivityLrcNetSearch extends BaseActivity implements View.OnClickListener {

    /**
     * Number of folder levels collect may descend below each search root: with 4, files in folders
     * up to four levels below a root are found.
     */
    private static final int MAX_DEPTH = 4;
    /**
     * Cap on the whole result, shared by all three roots; if the track's folder alone yields 50
     * files, the later roots add none.
     */
    private static final int MAX_RESULTS = 50;

    private Music music;
    private EditText titleEdit;
    private EditText artistEdit;
    private TextView emptyView;
    /**
     * Rows show each File through ArrayAdapter's default text, which is File.toString, that is,
     * its path.
     */
    private ArrayAdapter<File> adapter;

    public static void start(Context context, Music music, String title, String artist) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("music", music);
        intent.putExtra("title", title);
        intent.putExtra("artist", artist);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        return music == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.lyric_search);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarColorHelper.apply(toolbar);
        titleEdit = rootView.findViewById(R.id.lrc_search_title);
        artistEdit = rootView.findViewById(R.id.lrc_search_artist);
        titleEdit.setText(getIntent().getStringExtra("title"));
        artistEdit.setText(getIntent().getStringExtra("artist"));
        emptyView = rootView.findViewById(R.id.lrc_search_empty);
        ListView listView = rootView.findViewById(R.id.lrc_search_list);
        listView.setEmptyView(emptyView);
        // The subclass themes every row as it is handed out, reused rows included.
        adapter = new ArrayAdapter<File>(this, R.layout.activity_lrc_net_search_item, R.id.lrc_search_item_path, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ThemeManager.getInstance().applyTheme(row);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onResultClick);
        rootView.findViewById(R.id.lrc_search_button).setOnClickListener(this);
        // The first search runs with the prefilled values, so the screen opens already searching.
        search();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_search_button) {
            search();
        }
    }

    private void search() {
        // The empty view reads "searching" while the list is cleared; onDataLoaded swaps in the
        // no-result text, so that text shows only after a search has finished.
        emptyView.setText(R.string.lyric_searching);
        adapter.clear();
        requestData(new String[]{EditTextUtil.getText(titleEdit, true), EditTextUtil.getText(artistEdit, true)});
    }

    @Override
    protected Object loadInBackground(Object arg) {
        String[] keys = (String[]) arg;
        // The title is the key unless it is empty, in which case the artist is used. Both the key
        // and the file names in collect are lower-cased, so matching ignores case. When both
        // fields are empty, every .lrc name matches, up to MAX_RESULTS.
        String key = (keys[0].isEmpty() ? keys[1] : keys[0]).toLowerCase(Locale.ROOT);
        // LinkedHashSet keeps the order of discovery (track folder first) and drops a file found
        // again under another root, for example when the track's folder lies inside shared
        // storage.
        Set<File> found = new LinkedHashSet<>();
        // A track path with no parent gives null here, which collect treats like an empty folder.
        collect(new File(music.getPath()).getParentFile(), key, MAX_DEPTH, found);
        collect(Environment.getExternalStorageDirectory(), key, MAX_DEPTH, found);
        collect(getLyricFolder(), key, MAX_DEPTH, found);
        return new ArrayList<>(found);
    }

    /**
     * Adds the .lrc files under folder, down to depth more levels, whose lower-case names hold key;
     * hidden folders are skipped and the search stops at MAX_RESULTS files.
     */
    private static void collect(File folder, String key, int depth, Set<File> found) {
        // listFiles gives null for something that is not a folder or cannot be read, so both cases
        // end the walk here, like a null folder.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Checked before each entry and inside every nested call, so the set never grows past
            // MAX_RESULTS.
            if (found.size() >= MAX_RESULTS) {
                return;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                // Folders whose names start with a dot are skipped. At depth 0 a folder's files
                // are still read, but its subfolders are not.
                if (depth > 0 && !name.startsWith(".")) {
                    collect(file, key, depth - 1, found);
                }
            } else if (name.endsWith(".lrc") && name.contains(key)) {
                found.add(file);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object arg, Object result) {
        emptyView.setText(R.string.lyric_search_empty);
        // Cleared first so that a second search replaces the first one's results instead of adding
        // to them.
        adapter.clear();
        adapter.addAll((List<File>) result);
    }

    private void onResultClick(AdapterView<?> parent, View view, int position, long id) {
        BufferedReader reader = null;
        try {
            // The file is read here on the main thread, one line at a time, with each line given
            // back its newline; any IOException shows a toast in place of the dialog.
            reader = new FileLyricSource(adapter.getItem(position).getPath()).openReader();
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            LyricNetSaveDialog.newInstance(text.toString()).show(getSupportFragmentManager(), null);
        } catch (IOException e) {
            ToastUtils.show(this, R.string.lyric_load_failed);
        } finally {
            // Runs on success and on failure; reader is still null when opening the file failed.
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Makes the text the track's lyric: it is written beside the track as an .lrc file named like
     * it, or into the app's lyric folder when that cannot be written, and the track is pointed at
     * the file. The screen then closes; when no file could be written a toast says so.
     */
    public void saveLyric(String lyric) {
        // First target: the lyric path that LyricLoadManager derives from the track's path.
        File file = new File(LyricLoadManager.findLyricFile(music.getPath()));
        if (!write(file, lyric)) {
            // The second target keeps the same file name but lives in the app's lyric folder; only
            // when this write also fails does the screen stay open.
            file = new File(getLyricFolder(), file.getName());
            if (!write(file, lyric)) {
                ToastUtils.show(this, R.string.lyric_save_failed);
                return;
            }
        }
        // The track is pointed at whichever file was actually written: the one beside the track or
        // the one in the lyric folder.
        LyricLoader.updateLyricPath(music, file.getPath());
        ToastUtils.show(this, R.string.lyric_saved);
        finish();
    }

    private File getLyricFolder() {
        // getExternalFilesDir returns null when shared storage is not available; a "lyrics" folder
        // in the internal files folder is used then.
        File folder = getExternalFilesDir("lyrics");
        return folder != null ? folder : new File(getFilesDir(), "lyrics");
    }

    private static boolean write(File file, String text) {
        Writer writer = null;
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                // The mkdirs result is not checked; if the folder is still missing, opening the
                // stream throws, and the method returns false.
                parent.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write(text);
            // Closing inside the try makes a failure while flushing the text count as a failed
            // write; the further close in finally after a success has no effect.
            writer.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }
}
