/*
 * Builds and handles an options menu for one MusicSet. newInstance packs the set and a flag into
 * the fragment arguments, and readArguments restores them. getMenuItems chooses entries from the
 * set's numeric id. onMenuItemClick dismisses the dialog before dispatching on the clicked item's
 * title resource. Play and play-next load the songs on BackgroundExecutor and hand them to
 * PlayerController on the main thread; the other entries open further dialogs or activities, or
 * call PlayerController and the utility classes directly.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import util.MainThreadExecutor;
import util.ToastUtils;
import data.BackgroundExecutor;
import data.PlayerManager;
import operation.DeleteOperation;
import player.PlayerController;
import app.shortcut.ShortcutSupport;
import app.theme.dialog.MenuDialogFragment;
import app.util.MusicSetUtil;
import app.util.MusicShareUtils;
import app.util.ShortcutUtils;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import free.download.mp3.audio.music.R;

import image.FolderIcons;
import image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSetMenuDialog extends MenuDialogFragment {

    private MusicSet musicSet;
    private boolean fromHome;

    public static MusicSetMenuDialog newInstance(MusicSet musicSet, boolean fromHome) {
        MusicSetMenuDialog dialog = new MusicSetMenuDialog();
        // With a null set, no arguments are attached at all.
        if (musicSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", musicSet);
            bundle.putBoolean("fromHome", fromHome);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    /**
     * Shares the set's songs, or shows a toast when the set holds none.
     */
    private void shareSongs() {
        ArrayList<Music> musics = PlayerManager.getInstance().getMusicsOf(musicSet);
        if (musics.isEmpty()) {
            ToastUtils.show(activity, R.string.list_is_empty);
        } else {
            MusicShareUtils.share(activity, musics);
        }
    }

    @Override
    protected List<MenuItem> getMenuItems() {
        // Entries are appended in display order and filtered by id. For example, id 1 gets play,
        // play next, queue, add to list, home screen when supported, and share. It also gets edit
        // tags if MusicSetUtil.isSpecialSet accepts it, but it gets no rename or delete, which
        // need an id above 1.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItem.create(R.string.operation_play, R.drawable.vector_popup_menu_play));
        menuItems.add(MenuItem.create(R.string.play_next_2, R.drawable.vector_popup_menu_play_next));
        menuItems.add(MenuItem.create(R.string.add_to_queue, R.drawable.vector_popup_menu_enqueue));
        if (musicSet.getId() > 1) {
            menuItems.add(MenuItem.create(R.string.list_rename, R.drawable.vector_popup_menu_rename));
        }
        // Add to list is offered for the listed negative ids and for id 1, but not for ids above
        // 1.
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() == -3
                || musicSet.getId() == -2
                || musicSet.getId() == -11
                || musicSet.getId() == 1) {
            menuItems.add(MenuItem.create(R.string.add_to_list, R.drawable.vector_popup_menu_add_to));
        }
        if (MusicSetUtil.isSpecialSet(musicSet)) {
            menuItems.add(MenuItem.create(R.string.edit_tags, R.drawable.vector_popup_menu_rename));
        }
        // Artwork management covers ids -5, -6, -4 and -8, and any id above 1.
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() > 1) {
            menuItems.add(MenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_popup_menu_artwork));
        }
        // The home-screen entry appears only when ShortcutSupport reports support and the id is
        // one of the listed negatives or at least 1.
        if ((musicSet.getId() == -5
                || musicSet.getId() == -3
                || musicSet.getId() == -2
                || musicSet.getId() == -11
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() >= 1) && ShortcutSupport.isSupported(activity)) {
            if (ShortcutSupport.isSupported(activity)) {
                menuItems.add(MenuItem.create(R.string.add_to_home_screen, R.drawable.vector_popup_menu_home_screen));
            } else if (musicSet.getId() == -6) {
                menuItems.add(MenuItem.create(R.string.share, R.drawable.vector_popup_menu_share));
            } else if (musicSet.getId() == -5
                    || musicSet.getId() == -4
                    || musicSet.getId() == -8) {
                menuItems.add(MenuItem.create(R.string.rename, R.drawable.vector_popup_menu_rename));
            } else if (musicSet.getId() > 1) {
                menuItems.add(MenuItem.create(R.string.add_to, R.drawable.vector_popup_menu_add_to));
            }
        }
        // Only the id -6 set can be hidden; onViewsBound also reads its name as a file path.
        if (musicSet.getId() == -6) {
            menuItems.add(MenuItem.create(R.string.dlg_hide_folder, R.drawable.vector_popup_menu_hide_folder));
        }
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() == -3
                || musicSet.getId() == -2
                || musicSet.getId() == -11
                || musicSet.getId() > 0) {
            menuItems.add(MenuItem.create(R.string.share, R.drawable.vector_popup_menu_share));
        }
        // There are two delete entries: list_delete for ids above 1, and delete for -5, -6, -4 and
        // -8. Both open the same CommonDialog, through different fragment managers.
        if (musicSet.getId() > 1) {
            menuItems.add(MenuItem.create(R.string.list_delete, R.drawable.vector_popup_menu_delete));
        }
        if (musicSet.getId() == -5
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8) {
            menuItems.add(MenuItem.create(R.string.delete, R.drawable.vector_popup_menu_delete));
        }
        return menuItems;
    }

    @Override
    protected void onViewsBound(ImageView icon, ImageView favorite,
                                TextView title, TextView artist) {
        // The fallback icon is picked from the set id by FolderIcons.typeIcon.
        ImageLoader.displayRoundedSet(icon, musicSet, FolderIcons.typeIcon(musicSet.getId()));
        // For id -6 the name is a path: "/music/rock" shows "rock" as the title and the full path
        // on the line below.
        if (musicSet.getId() == -6) {
            title.setText(new File(musicSet.getName()).getName());
            artist.setText(musicSet.getName());
        } else {
            title.setText(musicSet.getName());
            artist.setText(MusicSetUtil.getMusicSetSubtitle(musicSet));
        }
        // The favorite toggle of the menu header is hidden for sets.
        favorite.setVisibility(View.GONE);
    }

    @Override
    protected void onMenuItemClick(MenuItem item) {
        // Dismissal comes first, so each action below runs after the menu is closed; the
        // background tasks read musicSet from this fragment's field.
        dismiss();
        switch (item.getTitleRes()) {
            case R.string.play_next_2:
                // Songs are fetched off the main thread, and only the PlayerController call is
                // posted back to it.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = PlayerManager.getInstance().getMusicsOf(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerController.getInstance().playNext(musics);
                            }
                        });
                    }
                });
                break;
            case R.string.dlg_hide_folder:
                // Both steps run on the background thread in this order: PlayerManager marks the
                // set hidden, then PlayerController.removeFolder is called with the set name.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PlayerManager.getInstance().hideFolder(musicSet, true);
                        PlayerController.getInstance().removeFolder(musicSet.getName());
                    }
                });
                break;
            case R.string.operation_play:
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = PlayerManager.getInstance().getMusicsOf(musicSet);
                        // An empty set ends here with a toast, so playMusic is never called with
                        // an empty list; otherwise playback starts at index 0.
                        if (musics.isEmpty()) {
                            ToastUtils.show(activity, R.string.list_is_empty);
                        } else {
                            MainThreadExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerController.getInstance().playMusic(musics, 0);
                                }
                            });
                        }
                    }
                });
                break;
            case R.string.list_delete:
                CommonDialog.newInstanceWithData(3, new DeleteOperation().setMusicSet(musicSet))
                        .show(getParentFragmentManager(), null);
                break;
            // Both rename titles open the same editor, in mode 1.
            case R.string.list_rename:
            case R.string.rename:
                PlaylistEditDialog.newMusicSetInstance(musicSet, 1).show(getParentFragmentManager(), null);
                break;
            case R.string.share:
                shareSongs();
                break;
            case R.string.add_to_list:
            case R.string.add_to:
                ActivityPlaylistSelect.openForSet(activity, musicSet);
                break;
            case R.string.edit_tags:
                ActivityEditTags.open(activity, musicSet);
                break;
            case R.string.add_to_home_screen:
                ShortcutUtils.createShortcut(activity, musicSet);
                break;
            case R.string.add_to_queue:
                // Unlike play and play next, this fetch runs on the calling thread.
                PlayerController.getInstance().addToQueue(PlayerManager.getInstance().getMusicsOf(musicSet));
                break;
            case R.string.dlg_manage_artwork:
                ArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.delete:
                CommonDialog.newInstanceWithData(3, new DeleteOperation().setMusicSet(musicSet))
                        .show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        this.musicSet = arguments.getParcelable("set");
        this.fromHome = arguments.getBoolean("fromHome");
    }
}
