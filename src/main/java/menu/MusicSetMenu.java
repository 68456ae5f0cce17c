package menu;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.dialog.ThemedActivityDialog;

import popup.PopupItem;

import util.ToastUtils;

/**
 * The overflow menu of a list of songs: select songs to act on, the sort menu, and for a playlist
 * adding songs.
 */
public class MusicSetMenu extends ThemedActivityDialog {

    private final MusicSet musicSet;

    public MusicSetMenu(BaseActivity activity, MusicSet musicSet) {
        super(activity, true);
        this.musicSet = musicSet;
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.menu_select));
        // Expandable: opens the set's sort menu at the same anchor.
        items.add(PopupItem.createExpandable(R.string.sort_by));
        if (musicSet.getId() >= 1) {
            items.add(PopupItem.create(R.string.menu_add_songs));
        }
        return items;
    }

    /**
     * Selecting needs songs in the list; an empty list shows a toast instead.
     */
    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.menu_select:
                if (musicSet.getMusicCount() == 0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                } else {
                    ActivityEdit.start(activity, musicSet, null, 0);
                }
                break;
            case R.string.sort_by:
                new MusicSetSortMenu(activity, musicSet).show(anchorView);
                break;
            case R.string.menu_add_songs:
                ActivityMusicSelect.startActivity(activity, musicSet);
                break;
            default:
                break;
        }
    }
}
