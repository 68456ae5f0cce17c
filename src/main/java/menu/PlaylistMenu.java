/*
 * Shows the overflow menu of the playlist screen and performs the chosen action. Actions that only
 * open a dialog, an activity or the sort popup return straight from the switch. Backup and
 * deleting empty playlists instead build a Runnable, which runs on BackgroundExecutor after the
 * switch. Sorting hands off to PlaylistSortMenu, anchored at the same view this menu used.
 */
package menu;

import player.PlayerController;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtils;

import app.theme.dialog.ThemedActivityDialog;

import app.dialog.PlaylistEditDialog;
import app.dialog.RecoveryListDialog;

import backup.BackupManager;

import popup.PopupItem;

import data.BackgroundExecutor;
import data.PlayerManager;

public class PlaylistMenu extends ThemedActivityDialog {

    public PlaylistMenu(BaseActivity context) {
        super(context, true);
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.select));
        items.add(PopupItem.createExpandable(R.string.sort_by));
        items.add(PopupItem.create(R.string.new_list));
        items.add(PopupItem.create(R.string.list_backup));
        items.add(PopupItem.create(R.string.list_recovery));
        items.add(PopupItem.create(R.string.list_delete_empty));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        // Stays null for the actions that return early; only the two background cases set it.
        Runnable runnable = null;
        dismiss();
        switch (item.getTitleId()) {
            case R.string.new_list:
                PlaylistEditDialog.newTargetInstance(0).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.select:
                ActivityPlaylistEdit.startWithSets(activity, PlayerManager.getInstance().getPlaylists(false));
                return;
            case R.string.list_backup:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = false;
                        // When a backup is already running, ok stays false and the failure toast
                        // is shown, so a second request does not start another backup.
                        if (!BackupManager.isRunning()) {
                            ok = BackupManager.backup(activity.getApplicationContext());
                        }
                        ToastUtils.show(activity, ok ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                };
                break;
            case R.string.list_recovery:
                RecoveryListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.sort_by:
                // Opens the sort popup at the anchorView this menu was shown from.
                new PlaylistSortMenu(activity).show(anchorView);
                return;
            case R.string.list_delete_empty:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean deleted = false;
                        // delete empty playlist
                        PlayerManager manager = PlayerManager.getInstance();
                        // Only sets with an id above 1 and zero songs are removed, and ids of 1 or
                        // less are never deleted here. For example, if sets 1, 2 and 5 are all
                        // empty, only 2 and 5 are deleted.
                        for (MusicSet set : manager.getPlaylists(false)) {
                            if (set.getId() > 1 && set.getMusicCount() == 0) {
                                PlayerManager.getInstance().deletePlaylist(set);
                                deleted = true;
                            }
                        }
                        // One toast and one notification cover the whole pass; if nothing was
                        // deleted, the failure toast is shown.
                        if (deleted) {
                            ToastUtils.show(activity, R.string.delete_success);
                            PlayerController.getInstance().notifyDataChanged();
                        } else {
                            ToastUtils.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                };
                break;
        }
        if (runnable != null) {
            BackgroundExecutor.execute(runnable);
        }
    }
}
