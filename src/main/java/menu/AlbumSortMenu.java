/*
 * Shows a sort popup for the album list and writes the chosen order to MusicPreferences.
 * createMenuItems reads the stored style and reverse flag to decide which entries are checked.
 * onItemClick maps each entry to a style string and hands it to applySort. applySort saves the
 * values and then calls PlayerController.notifyDataChanged so listeners can pick up the new order.
 */
package menu;

import player.PlayerController;

import com.prisario.music.activity.base.BaseActivity;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import app.util.MusicPreferences;

import popup.BasePopup;
import popup.PopupItem;

public class AlbumSortMenu extends BasePopup<BaseActivity> {

    public AlbumSortMenu(BaseActivity context) {
        super(context, true);
    }

    /**
     * Checked state is computed once, when the items are built. The two title entries split on the
     * reverse flag, while the other styles are checked whatever the flag is. For example, style
     * "year" with reverse true checks only the year entry.
     */
    @Override
    protected List<PopupItem> createMenuItems() {
        String key = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean isReverse = MusicPreferences.getInstance().isAlbumSortReverse();
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createTitle(R.string.sort_by));
        items.add(PopupItem.createCheckable(R.string.sort_title, "album".equals(key) && !isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "album".equals(key) && isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_year, "year".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_artist, "artist".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_track_number, "music_count".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_add_time, "max(date)".equals(key)));
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.sort_title:
                applySort("album", false);
                break;
            case R.string.sort_title_reverse:
                applySort("album", true);
                break;
            case R.string.sort_year:
                applySort("year", false);
                break;
            case R.string.sort_artist:
                applySort("artist", false);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            // Passing null keeps the stored style and only flips the flag, so "artist" with
            // reverse false becomes "artist" reversed.
            case R.string.sort_reverse_all:
                applySort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
                break;
            case R.string.sort_add_time:
                applySort("max(date)", false);
                break;
        }
    }

    /**
     * Every style choice except the reversed title resets reverse to false. The style is written
     * before the flag, and both are written before the change notification.
     */
    private void applySort(String key, boolean isReverse) {
        if (key != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(key);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(isReverse);
        PlayerController.getInstance().notifyDataChanged();
    }
}
