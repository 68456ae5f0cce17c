/*
 * Builds the long-press menu for a single track on top of MenuDialogFragment. readArguments takes
 * the track and its containing set from the Bundle filled by newInstance. getMenuItems lists the
 * actions, and onViewsBound fills the header with artwork, title, artist, duration and a favourite
 * toggle. onMenuItemClick dismisses the menu first, then dispatches on the item's title resource
 * to the player controller, another activity, or a follow-up dialog. The set's id decides whether
 * the last entry removes the track from the set or deletes it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.dialog.MenuDialogFragment;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import free.download.mp3.audio.music.R;

import app.util.FavoriteAnimator;
import app.util.MusicShareUtils;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import operation.DeleteOperation;

import player.DurationFormatter;
import player.PlayerController;

public class MusicMenuDialog extends MenuDialogFragment {

    private Music music;
    /**
     * The set is used both to choose between remove and delete and to tell the remove operation
     * which set to act on.
     */
    private MusicSet musicSet;

    public static MusicMenuDialog newInstance(Music music, MusicSet musicSet) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List<MenuItem> getMenuItems() {
        List<MenuItem> list = new ArrayList<>();
        list.add(MenuItem.create(R.string.play_next_2, R.drawable.vector_popup_menu_play_next));
        list.add(MenuItem.create(R.string.add_to_list, R.drawable.vector_popup_menu_add_to));
        list.add(MenuItem.create(R.string.add_to_queue, R.drawable.vector_popup_menu_enqueue));
        list.add(MenuItem.create(R.string.audio_editor_title, R.drawable.vector_popup_menu_trim));
        list.add(MenuItem.create(R.string.dlg_ringtone_2, R.drawable.vector_popup_menu_ringtone));
        list.add(MenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_popup_menu_artwork));
        list.add(MenuItem.create(R.string.edit_tags, R.drawable.vector_popup_menu_rename));
        list.add(MenuItem.create(R.string.details, R.drawable.vector_popup_menu_details));
        list.add(MenuItem.create(R.string.dlg_share_music, R.drawable.vector_popup_menu_share));
        // Set ids -11 and -2, and any positive id, get "remove". Every other id gets "delete". For
        // example, id 5 offers remove and id -3 offers delete.
        if (this.musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0)
            list.add(MenuItem.create(R.string.remove, R.drawable.vector_popup_menu_remove));
        else
            list.add(MenuItem.create(R.string.delete, R.drawable.vector_popup_menu_delete));
        // The list order is the order in which the items are displayed.
        return list;
    }

    @Override
    protected void onViewsBound(ImageView icon, ImageView favorite, TextView title, TextView artist) {
        ImageLoader.displayRoundedTrack(icon, music);
        title.setText(music.getTitle());
        // The subtitle joins the artist and the formatted duration with a bullet.
        artist.setText(music.getArtist() + " • " + DurationFormatter.format(music.getDuration()));
        favorite.setSelected(music.isFavorite());
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After toggling, the selected state is flipped locally, so the icon shows the new
                // state without reading music again.
                FavoriteAnimator.getInstance().play(favorite);
                PlayerController.getInstance().toggleFavorite(music);
                favorite.setSelected(!favorite.isSelected());
            }
        });
    }

    @Override
    protected void onMenuItemClick(MenuItem menuItem) {
        // Dismissing happens before dispatch. The cases below still reach the host through
        // activity.
        dismiss();
        BaseDialogFragment dialog = null;
        // Items are identified by their title string resource. A resource added in getMenuItems
        // needs a matching case here, or clicking it only dismisses the menu.
        switch (menuItem.getTitleRes()) {
            case R.string.play_next_2:
                PlayerController.getInstance().playNext(music);
                break;
            case R.string.add_to_list:
                ActivityPlaylistSelect.startWithMusic(activity, music);
                break;
            case R.string.add_to_queue:
                PlayerController.getInstance().addToQueue(music);
                break;
            case R.string.audio_editor_title:
                ActivityAudioEditor.launch(activity, music);
                break;
            case R.string.dlg_ringtone_2:
                // The ringtone action reuses CommonDialog with type code 6, passing a
                // DeleteOperation that carries the track.
                dialog = CommonDialog.newInstanceWithData(6, new DeleteOperation().withMusic(music));
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                BaseDialogFragment artWorkDialog = ArtworkDialog.newInstance(ArtworkRequest.fromMusic(music));
                artWorkDialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_share_music:
                MusicShareUtils.shareMusic(activity, music);
                break;
            case R.string.edit_tags:
                ActivityEditTags.open(activity, music);
                break;
            case R.string.details:
                // The details dialog gets the localized "details" string as its title.
                dialog = MusicDetailDialog.newInstance(music, activity.getResources().getString(R.string.details));
                dialog.show(getFragmentManager(), null);
                break;
            case R.string.delete:
                dialog = CommonDialog.newInstanceWithData(1, new DeleteOperation().withMusic(music));
                dialog.show(getFragmentManager(), null);
                break;
            case R.string.remove:
                // Only the remove path attaches musicSet to the operation, so the removal applies
                // to this set alone.
                dialog = CommonDialog.newInstanceWithData(2, new DeleteOperation().withMusic(music).setMusicSet(musicSet));
                dialog.show(activity.getSupportFragmentManager(), null);
                break;

        }

    }

    @Override
    public void readArguments(Bundle bundle) {
        // The keys here must match the ones written in newInstance.
        music = bundle.getParcelable("music");
        musicSet = bundle.getParcelable("set");
    }
}
