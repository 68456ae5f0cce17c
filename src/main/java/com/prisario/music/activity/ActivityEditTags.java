/*
 * Lets the user change a track's title, artist, album, genre and year, or rename an album, artist
 * or genre set, and then pushes the change out. One of the two open methods puts either a Music or
 * a MusicSet into the intent. initData reads both extras, and initView fills the fields from
 * whichever one is present, hiding the track-only fields for a set. Save checks the first field
 * and calls saveMusic or saveSet; each changes the passed object in place and hands the library
 * and queue updates to BackgroundExecutor.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.util.ToolbarColorHelper;
import common.StatusBarUtils;
import data.BackgroundExecutor;
import data.PlayerManager;
import event.MusicSetChangeEvent;
import free.download.mp3.audio.music.R;
import player.PlayerController;
import util.EditTextUtil;
import util.ToastUtils;
import utils.IntParser;

/**
 * Edits the tags of a track (title, artist, album, genre, year), or the name of an album, artist or
 * genre, which is the tag of all its tracks. The changes go to the library and to the play queue.
 */
public class ActivityEditTags extends BaseActivity implements View.OnClickListener {

    /**
     * initView and onClick test music first, so when it is set, musicSet is ignored.
     */
    private Music music;
    private MusicSet musicSet;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    private EditText genreEdit;
    private EditText yearEdit;

    public static void open(Activity activity, Music music) {
        activity.startActivity(new Intent(activity, ActivityEditTags.class).putExtra("music", music));
    }

    /**
     * Opens the name of an album (-5), artist (-4) or genre (-8) set.
     */
    public static void open(Activity activity, MusicSet set) {
        activity.startActivity(new Intent(activity, ActivityEditTags.class).putExtra("set", set));
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        musicSet = getIntent().getParcelableExtra("set");
        // True only when the intent carried neither a track nor a set; initView relies on one of
        // them being present, and reads musicSet whenever music is null.
        return music == null && musicSet == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarColorHelper.apply(toolbar);
        titleEdit = rootView.findViewById(R.id.edit_tags_title);
        artistEdit = rootView.findViewById(R.id.edit_tags_artist);
        albumEdit = rootView.findViewById(R.id.edit_tags_album);
        genreEdit = rootView.findViewById(R.id.edit_tags_genre);
        yearEdit = rootView.findViewById(R.id.edit_tags_year);
        if (music != null) {
            titleEdit.setText(music.getTitle());
            artistEdit.setText(music.getArtist());
            albumEdit.setText(music.getAlbum());
            genreEdit.setText(music.getGenre());
            // A year of 0 or below shows as an empty field rather than "0"; saveMusic passes 0 as
            // the fallback when it parses the field.
            yearEdit.setText(music.getYear() > 0 ? String.valueOf(music.getYear()) : "");
        } else {
            // For a set only the name can be edited: the first field is relabelled and the
            // track-only fields are hidden, so onClick reads only titleEdit.
            titleEdit.setText(musicSet.getName());
            ((TextView) rootView.findViewById(R.id.edit_tags_title_label)).setText(R.string.tag_name);
            rootView.findViewById(R.id.edit_tags_music_fields).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.edit_tags_save).setOnClickListener(this);
    }

    /**
     * Saves the changes and closes the screen; an empty title or name only shows a toast.
     */
    @Override
    public void onClick(View v) {
        // The first field is the track title or the set name; an empty value stops here with a
        // toast, and the screen stays open.
        String title = EditTextUtil.getText(titleEdit, true);
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(this, R.string.input_error);
            return;
        }
        if (music != null) {
            saveMusic(title);
        } else {
            saveSet(title);
        }
        // The success toast and finish come right after the work is queued, before the background
        // update has run.
        ToastUtils.show(this, R.string.succeed);
        finish();
    }

    private void saveMusic(String title) {
        // edited is the same object as music, so the setters change the intent's object in place;
        // the lambda then reads from it on the background thread.
        Music edited = music;
        edited.setTitle(title);
        edited.setArtist(EditTextUtil.getText(artistEdit, true));
        edited.setAlbum(EditTextUtil.getText(albumEdit, true));
        edited.setGenre(EditTextUtil.getText(genreEdit, true));
        // 0 is the fallback for an empty or unreadable year, matching how initView shows a year of
        // 0 as blank.
        edited.setYear(IntParser.parseInt(EditTextUtil.getText(yearEdit, true), 0));
        BackgroundExecutor.execute(() -> {
            PlayerManager.getInstance().updateMusic(edited, true);
            // Each queue entry equal to the edited track gets the five tag values copied onto it;
            // the lambda returns true for the entries it changed and false for the rest.
            PlayerController.getInstance().updateMusics((entry, place) -> {
                if (!entry.equals(edited)) {
                    return false;
                }
                entry.setTitle(edited.getTitle());
                entry.setArtist(edited.getArtist());
                entry.setAlbum(edited.getAlbum());
                entry.setGenre(edited.getGenre());
                entry.setYear(edited.getYear());
                return true;
            }, null);
        });
    }

    /**
     * Renames the set in the tags of its tracks, in the library and in the queue, and tells the
     * screens of the new name.
     */
    private void saveSet(String name) {
        // A copy holding the old name is taken before musicSet is renamed in place, because
        // renameSet is given the old set and the event carries both the old and the renamed set.
        MusicSet former = new MusicSet();
        former.copyFrom(musicSet);
        MusicSet renamed = musicSet;
        renamed.setName(name);
        int id = former.getId();
        // id and oldName are captured as plain values for the lambda; a null old name becomes ""
        // so that it matches tracks whose tag is null.
        String oldName = former.getName() == null ? "" : former.getName();
        BackgroundExecutor.execute(() -> {
            PlayerManager.getInstance().renameSet(former, name);
            PlayerController.getInstance().updateMusics((entry, place) -> {
                // -4 compares the artist, -5 the album and any other id the genre, so a genre set
                // (-8) takes the last branch. Example: renaming album "Live" to "Live 2" changes
                // every queued track whose album is "Live" and skips one whose album is "Live 1".
                String tag = id == -4 ? entry.getArtist() : id == -5 ? entry.getAlbum() : entry.getGenre();
                if (!oldName.equals(tag == null ? "" : tag)) {
                    return false;
                }
                if (id == -4) {
                    entry.setArtist(name);
                } else if (id == -5) {
                    entry.setAlbum(name);
                } else {
                    entry.setGenre(name);
                }
                return true;
            }, null);
            // The event is posted only after the library and the queue have both been updated,
            // inside the same background task.
            PlayerController.getInstance().postEvent(new MusicSetChangeEvent(former, renamed));
        });
    }
}
