/*
 * Shows an action menu for one Music track passed as the "music" parcelable argument. The header
 * shows the title and artist and a favourite toggle. Seven entries are listed, each identified by
 * its title string resource. A click dismisses the menu and then switches on that resource to play
 * the track, add it to a playlist, remove it from the queue, show details, or share it. The delete
 * and ringtone entries open a CommonDialog in mode 1 or mode 6 respectively, each carrying a
 * DeleteOperation built around the track.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.dialog.MenuDialogFragment;
import app.util.FavoriteAnimator;
import app.util.MusicShareUtils;

import player.PlayerController;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import operation.DeleteOperation;

public class MusicOperationDialog extends MenuDialogFragment {

    private Music music;

    @Override
    public void readArguments(Bundle bundle) {
        // Reads the key written by newInstance; music stays null if the dialog is created without
        // it.
        music = bundle.getParcelable("music");
    }

    @Override
    protected List<MenuItem> getMenuItems() {
        // List order is display order, and the title resource doubles as the entry's identifier in
        // onMenuItemClick, so any new entry needs a unique title and a matching case.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItem.create(R.string.operation_play, R.drawable.vector_popup_menu_play));
        menuItems.add(MenuItem.create(R.string.add_to_list, R.drawable.vector_popup_menu_add_to));
        menuItems.add(MenuItem.create(R.string.remove_from_queue, R.drawable.vector_popup_menu_remove));
        menuItems.add(MenuItem.create(R.string.dlg_ringtone_2, R.drawable.vector_popup_menu_ringtone));
        menuItems.add(MenuItem.create(R.string.details, R.drawable.vector_popup_menu_details));
        menuItems.add(MenuItem.create(R.string.dlg_share_music, R.drawable.vector_popup_menu_share));
        menuItems.add(MenuItem.create(R.string.delete, R.drawable.vector_popup_menu_delete));
        return menuItems;
    }

    @Override
    protected void onViewsBound(ImageView icon, ImageView favorite, TextView title, TextView artist) {
        title.setText(music.getTitle());
        artist.setText(music.getArtist());
        icon.setVisibility(View.GONE);

        // The heart starts from the track's stored favourite flag.
        favorite.setSelected(music.isFavorite());
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteAnimator.getInstance().play(favorite);
                PlayerController.getInstance().toggleFavorite(music);
                // The view's selected state is flipped locally rather than re-read from music
                // after the toggle.
                favorite.setSelected(!favorite.isSelected());
            }
        });
    }

    @Override
    protected void onMenuItemClick(MenuItem item) {
        // The menu closes before any action runs, so a follow-up dialog replaces it rather than
        // stacking on it.
        dismiss();
        switch (item.getTitleRes()) {
            case R.string.add_to_list:
                ActivityPlaylistSelect.startWithMusic(activity, music);
                break;
            case R.string.operation_play:
                // Plays the track within the controller's current play list, fetched with false.
                PlayerController.getInstance().playMusic(PlayerController.getInstance().getPlayList(false), music);
                break;
            case R.string.remove_from_queue:
                PlayerController.getInstance().removeFromQueue(music);
                break;
            case R.string.details: {
                MusicDetailDialog.newInstance(music, activity.getResources()
                        .getString(R.string.details)).show(getParentFragmentManager(), null);
                break;
            }
            case R.string.dlg_share_music:
                MusicShareUtils.shareMusic(activity, music);
                break;
            case R.string.delete: {
                // Mode 1 selects the CommonDialog binding used for deletion; the DeleteOperation
                // reaches it through the stash.
                CommonDialog.newInstanceWithData(1,
                        new DeleteOperation().withMusic(music)).show(getParentFragmentManager(), null);

                break;
            }

            case R.string.dlg_ringtone_2:
                // Mode 6 is used for the ringtone entry and is shown through the activity's
                // support fragment manager, unlike the delete dialog.
                CommonDialog.newInstanceWithData(6,
                        new DeleteOperation().withMusic(music)).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * The track is parcelled into the arguments so readArguments can restore it when the dialog is
     * recreated.
     */
    public static MusicOperationDialog newInstance(Music music) {
        MusicOperationDialog dialog = new MusicOperationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }
}
