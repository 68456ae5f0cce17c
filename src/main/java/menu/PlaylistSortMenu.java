/*
 * Offers the sort order for the playlist list and stores it under the raw preference keys
 * "playlist_sort" and "playlist_sort_reverse". The stored values, which default to "default" and
 * false, decide which entries are checked. A click dismisses the popup, and applySort saves the
 * new style and flag and then notifies PlayerController.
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

public class PlaylistSortMenu extends BasePopup<BaseActivity> {

    public PlaylistSortMenu(BaseActivity context) {
        super(context, true);
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        String key =
                MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean isReverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createTitle(R.string.sort_by));
        // The default entry is checked whatever the reverse flag is, so it stays checked after
        // Reverse all on "default".
        items.add(PopupItem.createCheckable(R.string.sort_default, "default".equals(key)));
        // "name" splits into two entries by the reverse flag; "name" with true checks only the
        // reversed title.
        items.add(PopupItem.createCheckable(R.string.sort_title, "name".equals(key) && !isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "name".equals(key) && isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_add_time, "date".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_track_number, "amount".equals(key)));
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.sort_default:
                applySort("default", false);
                break;
            case R.string.sort_title:
                applySort("name", false);
                break;
            case R.string.sort_title_reverse:
                applySort("name", true);
                break;
            case R.string.sort_track_number:
                applySort("amount", false);
                break;
            // A null key keeps the stored style. The flag read here uses the same default as
            // createMenuItems.
            case R.string.sort_reverse_all:
                applySort(null, !MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false));
                break;
            case R.string.sort_add_time:
                applySort("date", false);
                break;
        }
    }

    /**
     * Every style choice rewrites the flag, so only the reversed title entry leaves it true.
     */
    private void applySort(String key, boolean isReverse) {
        if (key != null) {
            MusicPreferences.getInstance().putString("playlist_sort", key);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", isReverse);
        PlayerController.getInstance().notifyDataChanged();
    }
}
