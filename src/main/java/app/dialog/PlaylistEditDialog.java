/*
 * Shows one name-entry dialog whose action depends on an integer target. Target 1 renames the
 * given set. Target 2 creates a set and adds a list of tracks to it. Target 0 creates a set and
 * then selects or opens it, and any other value only creates the set. The factories store target
 * in the Bundle, while the track list travels through ObjectStash. onCreateView collects the list
 * and onSaveInstanceState puts it back. onClick rejects empty or already-used names, runs the
 * action, notifies listeners of the data change, and dismisses.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.theme.dialog.ThemedBaseFragment;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.PlayerManager;

import event.MusicSetChangeEvent;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import navigation.PlaylistOpener;

import player.MusicListHelper;
import player.PlayerController;

import theme.Theme;

import util.EditTextUtil;
import util.KeyboardUtils;
import util.ObjectStash;
import util.ToastUtils;

public class PlaylistEditDialog extends ThemedBaseFragment implements View.OnClickListener {

    /**
     * Renames a genre across the library. Each track whose genre equals the old name exactly is
     * given the new name, and true is returned only when the track changed. The id argument is
     * ignored.
     */
    private static class GenreUpdater implements MusicListHelper.Updater<Music> {
        private final String oldGenre;
        private final String newGenre;

        private GenreUpdater(String oldGenre, String newGenre) {
            super();
            this.oldGenre = oldGenre;
            this.newGenre = newGenre;
        }

        @Override
        public boolean update(Music music, int id) {
            // The match is case-sensitive, and a track whose genre is null simply does not match.
            if (oldGenre.equals(music.getGenre())) {
                music.setGenre(newGenre);
                return true;
            }
            return false;
        }
    }

    /**
     * Applies the same exact-match rewrite to the artist field.
     */
    private static class ArtistUpdater implements MusicListHelper.Updater<Music> {
        private final String oldArtist;
        private final String newArtist;

        private ArtistUpdater(String oldArtist, String newArtist) {
            super();
            this.oldArtist = oldArtist;
            this.newArtist = newArtist;
        }

        @Override
        public boolean update(Music music, int id) {
            if (oldArtist.equals(music.getArtist())) {
                music.setArtist(newArtist);
                return true;
            }
            return false;
        }
    }

    /**
     * Applies the same exact-match rewrite to the album field.
     */
    private static class AlbumUpdater implements MusicListHelper.Updater<Music> {
        private final String oldAlbum;
        private final String newAlbum;

        private AlbumUpdater(String oldAlbum, String newAlbum) {
            super();
            this.oldAlbum = oldAlbum;
            this.newAlbum = newAlbum;
        }

        @Override
        public boolean update(Music music, int id) {
            if (oldAlbum.equals(music.getAlbum())) {
                music.setAlbum(newAlbum);
                return true;
            }
            return false;
        }
    }

    /**
     * Action selector: 1 renames, 2 creates a set and adds tracks, 0 creates a set and opens it.
     * It is read from the arguments in onCreateView and defaults to 0.
     */
    private int target;
    private EditText nameInput;
    private MusicSet musicSet;
    /**
     * Holds the tracks taken from ObjectStash, used when target is 2.
     */
    private List<Music> musics;

    public static PlaylistEditDialog newTargetInstance(int target) {
        PlaylistEditDialog dialog = new PlaylistEditDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static PlaylistEditDialog newMusicSetInstance(MusicSet set, int target) {
        // Any target other than 1 turns the set into its track list. For example, target 2 with an
        // album set adds that album's tracks to a newly created set.
        if (target != 1) {
            return newMusicListInstance(PlayerManager.getInstance().getMusicsOf(set), target);
        }
        PlaylistEditDialog dialog = new PlaylistEditDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The list is handed over through ObjectStash under "DialogNewPlayList", not the Bundle.
     * Only one pending list exists at a time, so a second instance made before the first is shown
     * replaces it.
     */
    public static PlaylistEditDialog newMusicListInstance(List<Music> musics, int target) {
        PlaylistEditDialog dialog = new PlaylistEditDialog();
        Bundle bundle = new Bundle();
        ObjectStash.put("DialogNewPlayList", musics);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            // The underline uses the text colour and the theme colour.
            EditTextUtil.setUnderlineColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok: {
                String inputName = EditTextUtil.getText(nameInput, false);
                if (TextUtils.isEmpty(inputName)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                    return;
                } else if (PlayerManager.getInstance().isNameExist(inputName)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                } else {
                    if (1 == target) {
                        // A copy is taken before renaming because musicSet is changed in place.
                        // The copy keeps the old name for the track updaters and the change event.
                        MusicSet formerSet = new MusicSet();
                        formerSet.copyFrom(musicSet);
                        PlayerManager.getInstance().renameSet(musicSet, inputName);
                        musicSet.setName(inputName);
                        ToastUtils.show(activity, R.string.rename_success);
                        // Set id -5 rewrites matching album tags, -4 artist tags and -8 genre
                        // tags, while other ids only rename the set. For example, renaming an id
                        // -4 set from "A" to "B" changes every track whose artist is "A" to "B".
                        if (formerSet.getId() == -5) {
                            PlayerController.getInstance().updateMusics(new AlbumUpdater(formerSet.getName(), inputName), null);
                        } else if (formerSet.getId() == -4) {
                            PlayerController.getInstance().updateMusics(new ArtistUpdater(formerSet.getName(), inputName), null);
                        } else if (formerSet.getId() == -8) {
                            PlayerController.getInstance().updateMusics(new GenreUpdater(formerSet.getName(), inputName), null);
                        }
                        // The event carries both the old and the renamed set.
                        PlayerController.getInstance().postEvent(new MusicSetChangeEvent(formerSet, musicSet));
                    } else {
                        // Every non-rename target creates the set first. Targets other than 0 and
                        // 2 stop after creation.
                        final MusicSet set = PlayerManager.getInstance().createSet(inputName);
                        if (2 == target) {
                            boolean added = PlayerManager.getInstance().addMusicsToSet(musics, set);
                            // A false result from addMusicsToSet shows the "list contains music"
                            // message instead of success.
                            ToastUtils.show(activity, added ? R.string.succeed : R.string.list_contains_music);
                        } else if (0 == target) {
                            KeyboardUtils.hideKeyboard(nameInput, activity);
                            if (activity instanceof ActivityPlaylistSelect) {
                                ((ActivityPlaylistSelect) activity).selectSet(set);
                            } else {
                                // The set opens 100 ms later through the clicked view, so the
                                // dismiss below runs before it.
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlaylistOpener.open(activity, set);
                                    }
                                }, 100);
                            }
                        }
                    }
                    // Listeners are notified after any successful action, whether a rename or a
                    // creation.
                    PlayerController.getInstance().notifyDataChanged();
                }
                // This point is reached only after a valid name; the early returns above keep the
                // dialog open for correction.
                dismiss();
                break;
            }
            case R.id.dialog_button_cancel: {
                dismiss();
                break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            target = getArguments().getInt("target", 0);
            musicSet = getArguments().getParcelable("set");
        }
        // The list stashed by newMusicListInstance is collected here, and onSaveInstanceState
        // stashes it again so a recreated dialog can collect it too.
        musics = (List<Music>) ObjectStash.get("DialogNewPlayList", true);
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameInput = view.findViewById(R.id.new_playlist_edittext);
        // Names are limited to 120 characters.
        EditTextUtil.setMaxLength(nameInput, 120);
        KeyboardUtils.showKeyboard(nameInput, activity);
        if (1 == target) {
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            // Renaming starts from the set's current name.
            nameInput.setText(musicSet.getName());
        } else {
            List<MusicSet> musicSets = PlayerManager.getInstance().getPlaylists(true);
            List<String> names = new ArrayList<>(musicSets.size());
            for (MusicSet set : musicSets) {
                names.add(set.getName());
            }
            // Suggests the first unused "prefix + number", with numbering starting at 1. If only
            // "prefix 2" exists, the suggestion is "prefix 1". If 1 and 2 both exist, it is
            // "prefix 3".
            String prefix = activity.getString(R.string.new_list) + " ";
            int index = 1;
            while (true) {
                if (!names.contains(prefix + index)) {
                    break;
                }
                index++;
            }
            String playlistName = prefix + index;
            nameInput.setText(playlistName);
        }
        final ViewGroup contentView = activity.findViewById(android.R.id.content);
        // Focus is cleared from the activity content on a later main-thread pass, after the
        // current layout work.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentView.clearFocus();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The keyboard is hidden on every dismissal path, including cancel and touches outside the
        // dialog.
        KeyboardUtils.hideKeyboard(nameInput, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is put back into the stash so the recreated dialog finds it again in
        // onCreateView.
        ObjectStash.put("DialogNewPlayList", musics);
    }
}
