/*
 * Lets the user pick the genre list order and keeps it under the raw preference keys "genre_sort"
 * and "genre_sort_reverse". createMenuItems reads them with defaults of "genres" and false, so
 * with nothing stored the plain title entry is checked. onItemClick maps entries to style strings,
 * and applySort writes them and then calls PlayerController.notifyDataChanged.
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

public class GenreSortMenu extends BasePopup<BaseActivity> {

    public GenreSortMenu(BaseActivity context) {
        super(context, true);
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        // The same key strings and defaults are repeated in onItemClick and applySort; changing
        // one copy without the others makes reads and writes use different values.
        String key =
                MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean isReverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createTitle(R.string.sort_by));
        items.add(PopupItem.createCheckable(R.string.sort_title, "genres".equals(key) && !isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "genres".equals(key) && isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_track_number, "music_count".equals(key)));
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.sort_title:
                applySort("genres", false);
                break;
            case R.string.sort_title_reverse:
                applySort("genres", true);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            // Inverts the current flag, read with the same default as above; the null key keeps
            // the stored style.
            case R.string.sort_reverse_all:
                applySort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
                break;
        }
    }

    private void applySort(String key, boolean isReverse) {
        if (key != null) {
            MusicPreferences.getInstance().putString("genre_sort", key);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", isReverse);
        PlayerController.getInstance().notifyDataChanged();
    }
}
