/*
 * Builds the per-song action menu and carries out the chosen action for the one Music it was
 * created with. The popup is dismissed before any action starts. Most actions first check that
 * PlayerController reports a nonzero music count and otherwise show a list-is-empty toast. Dialog
 * actions show a fragment through the activity's support fragment manager. Lookups and hiding run
 * on BackgroundExecutor, and the album and artist views return to the UI thread with runOnUiThread
 * before starting ActivityAlbumMusic.
 */
package menu;

import app.theme.dialog.ThemedActivityDialog;

import player.PlayerController;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtils;

import app.dialog.ArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.MusicDetailDialog;

import app.util.MusicShareUtils;

import operation.DeleteOperation;

import popup.PopupItem;

import data.BackgroundExecutor;
import data.PlayerManager;

public class MusicItemMenu extends ThemedActivityDialog {
    /**
     * The song every action works on, set once in the constructor.
     */
    private Music music;

    public MusicItemMenu(BaseActivity context, Music music) {
        super(context, true);
        this.music = music;
    }

    /**
     * List order is display order. Each entry's title id is what onItemClick switches on, so these
     * ids and the case labels must stay in step.
     */
    @Override
    protected List<PopupItem> createMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.add_to_list));
        items.add(PopupItem.create(R.string.equalizer));
        items.add(PopupItem.create(R.string.dlg_more_view_album));
        items.add(PopupItem.create(R.string.dlg_more_view_artist));
        items.add(PopupItem.create(R.string.details));
        items.add(PopupItem.create(R.string.dlg_manage_artwork));
        items.add(PopupItem.create(R.string.dlg_ringtone_2));
        items.add(PopupItem.create(R.string.hide_music));
        items.add(PopupItem.create(R.string.dlg_share_music));
        items.add(PopupItem.create(R.string.delete));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.delete:
                // Delete has no music-count check and goes straight to a CommonDialog with a
                // DeleteOperation carrying this song.
                CommonDialog.newInstanceWithData(1, new DeleteOperation().withMusic(music)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_ringtone_2:
                if (PlayerController.getInstance().getMusicCount() != 0) {
                    // Uses the same DeleteOperation payload as delete, but a different
                    // CommonDialog type value.
                    CommonDialog.newInstanceWithData(6, new DeleteOperation().withMusic(music)).show(activity.getSupportFragmentManager(), null);
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
            case R.string.add_to_list:
                if (PlayerController.getInstance().getMusicCount() != 0) {
                    ActivityPlaylistSelect.startWithMusic(activity, music);
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
            case R.string.details:
                if (PlayerController.getInstance().getMusicCount() != 0) {
                    MusicDetailDialog.newInstance(music, activity.getResources().getString(R.string.details)).show(activity.getSupportFragmentManager(), null);
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
            case R.string.dlg_manage_artwork:
                if (PlayerController.getInstance().getMusicCount() != 0) {
                    ArtworkDialog.newInstance(ArtworkRequest.fromMusic(music)).show(activity.getSupportFragmentManager(), null);
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
            case R.string.dlg_share_music:
                if (PlayerController.getInstance().getMusicCount() != 0) {
                    MusicShareUtils.shareMusic(activity, music);
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
            case R.string.dlg_more_view_album:
                if (PlayerController.getInstance().getMusicCount() != 0) {
                    // The set lookup runs off the UI thread; only the activity start is posted
                    // back with runOnUiThread.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Looks up the set under id -5, keyed by the song's album name.
                            // MusicSetSortMenu treats -5 as the album case.
                            final MusicSet set = PlayerManager.getInstance().getMusicSet(-5, music.getAlbum());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityAlbumMusic.startWithBanner(activity, set, true, false);
                                }
                            });
                        }
                    });
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
            case R.string.dlg_more_view_artist:
                if (PlayerController.getInstance().getMusicCount() != 0) {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Same flow as the album case, with id -4 and the artist name as the
                            // key.
                            final MusicSet set =
                                    PlayerManager.getInstance().getMusicSet(-4, music.getArtist());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityAlbumMusic.startWithBanner(activity, set, true, false);
                                }
                            });
                        }
                    });
                } else {
                    ToastUtils.show(activity, R.string.list_is_empty);
                }
                break;
            case R.string.hide_music:
                // Hiding skips the music-count check and runs entirely on the background executor,
                // including its toast.
                BackgroundExecutor.execute(() -> hideMusic());
                break;
            case R.string.equalizer:
                // Opens the equalizer directly, with no count check.
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
        }
    }

    /**
     * Marks the song hidden in PlayerManager before removing it from the play queue, then reports
     * success. Nothing here checks the outcome of either call.
     */
    private void hideMusic() {
        PlayerManager.getInstance().setMusicHidden(music, true);
        PlayerController.getInstance().removeFromQueue(music);
        ToastUtils.show(activity, R.string.succeed);
    }
}
