/*
 * Offers sort choices for the artist list and stores them through the artist-specific getters and
 * setters of MusicPreferences. Items built in createMenuItems mirror the stored style and reverse
 * flag. A click dismisses the popup and goes through applySort, which saves the choice and then
 * calls PlayerController.notifyDataChanged. The style strings written in onItemClick must match
 * those compared in createMenuItems, or no entry shows as checked.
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

public class ArtistSortMenu extends BasePopup<BaseActivity> {

    public ArtistSortMenu(BaseActivity context) {
        super(context, true);
    }

    /**
     * Only the title pair looks at the reverse flag, so "music_count" and "album_count" stay
     * checked after a reverse toggle.
     */
    @Override
    protected List<PopupItem> createMenuItems() {
        String key = MusicPreferences.getInstance().getArtistSortStyle();
        boolean isReverse = MusicPreferences.getInstance().isArtistSortReverse();
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createTitle(R.string.sort_by));
        items.add(PopupItem.createCheckable(R.string.sort_title, "artist".equals(key) && !isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "artist".equals(key) && isReverse));
        items.add(PopupItem.createCheckable(R.string.sort_track_number, "music_count".equals(key)));
        items.add(PopupItem.createCheckable(R.string.sort_album_number, "album_count".equals(key)));
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.sort_title:
                applySort("artist", false);
                break;
            case R.string.sort_title_reverse:
                applySort("artist", true);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            case R.string.sort_album_number:
                applySort("album_count", false);
                break;
            // A null key leaves the style untouched and inverts the current flag.
            case R.string.sort_reverse_all:
                applySort(null, !MusicPreferences.getInstance().isArtistSortReverse());
                break;
        }
    }

    /**
     * The reverse flag is always overwritten, so picking any style except the reversed title
     * clears a previous reversal.
     */
    private void applySort(String key, boolean isReverse) {
        if (key != null) {
            MusicPreferences.getInstance().setArtistSortStyle(key);
        }
        MusicPreferences.getInstance().setArtistSortReverse(isReverse);
        PlayerController.getInstance().notifyDataChanged();
    }
}
