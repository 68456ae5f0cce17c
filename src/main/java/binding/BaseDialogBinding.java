package binding;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CommonDialog;
import app.util.RingtoneHelper;
import callback.DeleteCallback;
import data.BackgroundExecutor;
import data.PlayerManager;
import delete.DeleteItem;
import delete.MusicDeleter;
import free.download.mp3.audio.music.R;
import operation.DeleteOperation;
import operation.OperationItem;
import param.OperationParam;
import player.PlayerController;
import util.ToastUtils;

/**
 * What a CommonDialog says and does for one mode: its title, message and OK label, and the action
 * of OK, on the tracks and the set of a DeleteOperation.
 */
public abstract class BaseDialogBinding {

    protected final DeleteOperation data;

    protected BaseDialogBinding(DeleteOperation data) {
        this.data = data;
    }

    /**
     * The binding of a mode: 1 deletes tracks, 2 removes tracks from a set, 3 deletes a set, 4
     * clears the play queue, 6 makes a track the ringtone. Null for other modes and without data.
     */
    public static BaseDialogBinding create(int mode, DeleteOperation data) {
        if (data == null) {
            return null;
        }
        switch (mode) {
            case 1:
                return new DeleteMusicBinding(data);
            case 2:
                return new RemoveMusicBinding(data);
            case 3:
                return new DeleteSetBinding(data);
            case 4:
                return new ClearQueueBinding(data);
            case 6:
                return new RingtoneBinding(data);
            default:
                return null;
        }
    }

    /**
     * Fills the dialog's title, message and OK label once its views exist.
     */
    public abstract void onBind(CommonDialog dialog);

    /**
     * Called before the dialog's views go. Does nothing by default.
     */
    public void onUnbind(CommonDialog dialog) {
    }

    /**
     * Does the mode's action; the dialog closes.
     */
    public abstract void onConfirm(CommonDialog dialog);

    /**
     * Moves the tracks to the recycle bin and out of the play queue; with deleteFile their files are
     * deleted too and the tracks are marked so (delete flag 2). Runs on the background thread and
     * ends with a toast.
     */
    static void deleteMusics(Context context, List<Music> musics, boolean deleteFile) {
        BackgroundExecutor.execute(() -> {
            for (Music music : musics) {
                PlayerManager.getInstance().setMusicHidden(music, true);
                PlayerController.getInstance().removeFromQueue(music);
            }
            PlayerController.getInstance().notifyDataChanged();
            if (!deleteFile) {
                ToastUtils.show(context, R.string.delete_success);
                return;
            }
            MusicDeleter.delete(musics, new DeleteCallback() {
                @Override
                public void doOperationOnEnd(Context context, OperationItem<? extends OperationParam> item, boolean successFile) {
                    super.doOperationOnEnd(context, item, successFile);
                    if (successFile) {
                        Music music = ((DeleteItem) item.getParam()).getMusic();
                        music.setDeleteFlag(2);
                        music.setDeleteTime(System.currentTimeMillis());
                        PlayerManager.getInstance().updateMusic(music, false);
                    }
                }
            }, (items, successCount) -> {
                PlayerController.getInstance().notifyDataChanged();
                ToastUtils.show(context, successCount == items.size() ? R.string.delete_success : R.string.delete_failed);
            });
        });
    }

    /**
     * Mode 1: the tracks go to the recycle bin, with their files when the dialog's box is ticked.
     */
    private static class DeleteMusicBinding extends BaseDialogBinding {

        DeleteMusicBinding(DeleteOperation data) {
            super(data);
        }

        @Override
        public void onBind(CommonDialog dialog) {
            List<Music> musics = data.getMusicList();
            Activity activity = dialog.getHostActivity();
            dialog.setTitleRes(R.string.delete);
            dialog.setMessage(musics.size() == 1
                    ? activity.getString(R.string.delete_music_message, musics.get(0).getTitle())
                    : activity.getString(R.string.delete_musics_message, musics.size()));
            dialog.setOkTextRes(R.string.delete);
            dialog.setExtraLayoutVisible(true);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            deleteMusics(dialog.getHostActivity().getApplicationContext(), new ArrayList<>(data.getMusicList()),
                    dialog.getDeleteSelectView().isSelected());
            dialog.dismiss();
        }
    }

    /**
     * Mode 2: the tracks leave the set (a playlist, the favourites, recently or most played).
     */
    private static class RemoveMusicBinding extends BaseDialogBinding {

        RemoveMusicBinding(DeleteOperation data) {
            super(data);
        }

        @Override
        public void onBind(CommonDialog dialog) {
            List<Music> musics = data.getMusicList();
            Activity activity = dialog.getHostActivity();
            String name = data.getMusicSet().getName();
            dialog.setTitleRes(R.string.remove);
            dialog.setMessage(musics.size() == 1
                    ? activity.getString(R.string.remove_music_message, musics.get(0).getTitle(), name)
                    : activity.getString(R.string.remove_musics_message, musics.size(), name));
            dialog.setOkTextRes(R.string.remove);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            List<Music> musics = new ArrayList<>(data.getMusicList());
            MusicSet set = data.getMusicSet();
            BackgroundExecutor.execute(() -> {
                PlayerManager.getInstance().removeMusicsFromSet(musics, set);
                if (set.getId() == 1) {
                    PlayerController.getInstance().updateMusics((music, place) -> {
                        if (musics.contains(music)) {
                            music.setFavorite(0);
                            return true;
                        }
                        return false;
                    }, null);
                } else {
                    PlayerController.getInstance().notifyDataChanged();
                }
            });
            dialog.dismiss();
        }
    }

    /**
     * Mode 3: a playlist is deleted; an album, artist, folder or genre has its tracks deleted as in
     * mode 1.
     */
    private static class DeleteSetBinding extends BaseDialogBinding {

        DeleteSetBinding(DeleteOperation data) {
            super(data);
        }

        private boolean isPlaylist() {
            return data.getMusicSet().getId() > 1;
        }

        @Override
        public void onBind(CommonDialog dialog) {
            MusicSet set = data.getMusicSet();
            Activity activity = dialog.getHostActivity();
            dialog.setTitleRes(isPlaylist() ? R.string.list_delete : R.string.delete);
            dialog.setMessage(isPlaylist() ? activity.getString(R.string.delete_list_message, set.getName())
                    : activity.getString(R.string.delete_set_message, set.getName()));
            dialog.setOkTextRes(R.string.delete);
            dialog.setExtraLayoutVisible(!isPlaylist());
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            MusicSet set = data.getMusicSet();
            Context context = dialog.getHostActivity().getApplicationContext();
            if (isPlaylist()) {
                BackgroundExecutor.execute(() -> {
                    PlayerManager.getInstance().deletePlaylist(set);
                    PlayerController.getInstance().notifyDataChanged();
                    ToastUtils.show(context, R.string.delete_success);
                });
            } else {
                boolean deleteFile = dialog.getDeleteSelectView().isSelected();
                BackgroundExecutor.execute(() ->
                        deleteMusics(context, PlayerManager.getInstance().getMusicsOf(set), deleteFile));
            }
            dialog.dismiss();
        }
    }

    /**
     * Mode 4: the play queue is emptied.
     */
    private static class ClearQueueBinding extends BaseDialogBinding {

        ClearQueueBinding(DeleteOperation data) {
            super(data);
        }

        @Override
        public void onBind(CommonDialog dialog) {
            dialog.setTitleRes(R.string.clear_queue);
            dialog.setMessageRes(R.string.clear_queue_message);
            dialog.setOkTextRes(R.string.clear_queue);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            PlayerController.getInstance().clearQueue();
            dialog.dismiss();
        }
    }

    /**
     * Mode 6: the first track becomes the phone's ringtone.
     */
    private static class RingtoneBinding extends BaseDialogBinding {

        RingtoneBinding(DeleteOperation data) {
            super(data);
        }

        @Override
        public void onBind(CommonDialog dialog) {
            dialog.setTitleRes(R.string.dlg_ringtone_2);
            dialog.setMessage(dialog.getHostActivity().getString(R.string.ringtone_message,
                    data.getMusicList().get(0).getTitle()));
            dialog.setOkTextRes(R.string.dlg_ringtone_2);
        }

        @Override
        public void onConfirm(CommonDialog dialog) {
            RingtoneHelper.setRingtone(dialog.getHostActivity(), data.getMusicList().get(0));
            dialog.dismiss();
        }
    }
}
