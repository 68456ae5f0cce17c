/*
 * Popup over the tracks chosen in a set. Its items depend on the set's id. A click either queues
 * the tracks at once or hands a DeleteOperation to a CommonDialog.
 */
package menu;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CommonDialog;
import free.download.mp3.audio.music.R;
import operation.DeleteOperation;
import player.PlayerController;
import popup.BasePopup;
import popup.PopupItem;
import util.ToastUtils;

/**
 * More actions on the chosen tracks of a set: play them next, take them out of the set (a
 * playlist only) and delete them.
 */
public class MusicPopupMenu extends BasePopup<BaseActivity> {

    private final MusicSet musicSet;
    private final List<Music> musics;

    public MusicPopupMenu(BaseActivity activity, MusicSet musicSet, List<Music> musics) {
        super(activity, false);
        this.musicSet = musicSet;
        this.musics = musics;
        initPopup();
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.play_next_2));
        // Only sets with an id above 1 offer Remove; a set with id 1 or below gets just Play next
        // and Delete.
        if (musicSet.getId() > 1) {
            items.add(PopupItem.create(R.string.remove));
        }
        items.add(PopupItem.create(R.string.delete));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int titleId = item.getTitleId();
        if (titleId == R.string.play_next_2) {
            PlayerController.getInstance().playNext(musics);
            // The toast counts the tracks passed in, so three chosen tracks give enqueue_msg_count
            // filled with 3.
            ToastUtils.show(activity, activity.getString(R.string.enqueue_msg_count, musics.size()));
        } else if (titleId == R.string.remove) {
            // Remove passes dialog type 2 with both the set and the tracks, while Delete below
            // passes type 1 with the tracks alone.
            CommonDialog.newInstanceWithData(2, new DeleteOperation().setMusicSet(musicSet).setMusicList(musics))
                    .show(activity.getSupportFragmentManager(), null);
        } else if (titleId == R.string.delete) {
            CommonDialog.newInstanceWithData(1, new DeleteOperation().setMusicList(musics))
                    .show(activity.getSupportFragmentManager(), null);
        }
    }
}
