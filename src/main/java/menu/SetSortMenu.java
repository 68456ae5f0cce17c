/*
 * Offers the sort order for the folder list and keeps it through the folder sort getters and
 * setters of MusicPreferences. createMenuItems marks the stored style as checked. onItemClick
 * turns a choice into a style string and a reverse flag for applySort, which saves both and
 * notifies PlayerController. There is no default entry, so a stored style other than "name",
 * "amount" or "date" leaves every entry unchecked.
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

public class SetSortMenu extends BasePopup<BaseActivity> {

    public SetSortMenu(BaseActivity context) {
        super(context, true);
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        String key = MusicPreferences.getInstance().getFolderSortStyle();
        boolean isReverse = MusicPreferences.getInstance().isFolderSortReverse();
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createTitle(R.string.sort_by));
        // Only "name" depends on the reverse flag; "amount" and "date" stay checked after a
        // reverse toggle.
        items.add(PopupItem.createCheckable(R.string.sort_title, "name".equals(key) && !isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "name".equals(key) && isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_track_number, "amount".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_add_time, "date".equals(key)));
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.sort_title:
                applySort("name", false);
                break;
            case R.string.sort_title_reverse:
                applySort("name", true);
                break;
            case R.string.sort_track_number:
                applySort("amount", false);
                break;
            case R.string.sort_reverse_all:
                // Flips the current flag and keeps the style, because the key is null.
                applySort(null, !MusicPreferences.getInstance().isFolderSortReverse());
                break;
            case R.string.sort_add_time:
                applySort("date", false);
                break;
        }
    }


    /**
     * The flag is written even when the key is null, so choosing any non-reversed style clears a
     * previous reversal.
     */
    private void applySort(String key, boolean isReverse) {
        if (key != null) {
            MusicPreferences.getInstance().setFolderSortStyle(key);
        }
        MusicPreferences.getInstance().setFolderSortReverse(isReverse);
        PlayerController.getInstance().notifyDataChanged();
    }
}
