/*
 * Builds the overflow items for one set type from its id and the stored view mode, then dispatches
 * clicks by title resource. Select opens the multi-select screen. Sort opens a type-specific sort
 * popup at the same anchor. The view items store the mode and refresh the fragments now attached.
 */
package menu;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import app.fragment.LibraryFragment;
import app.fragment.MusicSetListFragment;
import app.theme.dialog.ThemedActivityDialog;
import app.util.MusicPreferences;

import common.ListUtils;

import popup.BasePopup;
import popup.PopupItem;

import util.ToastUtils;

/**
 * The overflow menu of a list of sets (albums -5, artists -4, folders -6, genres -8): select sets
 * to act on, the sort menu of the set type, and for all but folders list or grid view.
 */
public class SortMenu extends ThemedActivityDialog {

    private final int setId;
    private final List<MusicSet> sets;

    public SortMenu(BaseActivity activity, int setId, List<MusicSet> sets) {
        super(activity, true);
        this.setId = setId;
        this.sets = sets;
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.menu_select));
        items.add(PopupItem.createExpandable(R.string.sort_by));
        // Folders (-6) get no view items; every other id shows list and grid, checking the one
        // that matches the stored mode (0 list, 1 grid).
        if (setId != -6) {
            int viewAs = MusicPreferences.getInstance().getViewAs(setId);
            items.add(PopupItem.createCheckable(R.string.menu_view_list, viewAs == 0));
            items.add(PopupItem.createCheckable(R.string.menu_view_grid, viewAs == 1));
        }
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.menu_select:
                // With no sets there is nothing to select, so only a toast shows.
                if (ListUtils.isEmpty(sets)) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                } else {
                    ActivityMusicSetEdit.start(activity, setId, sets, null, 0);
                }
                break;
            case R.string.sort_by:
                // The sort popup opens at the anchor this menu was shown from.
                createSortMenu().show(anchorView);
                break;
            case R.string.menu_view_list:
                setViewAs(0);
                break;
            case R.string.menu_view_grid:
                setViewAs(1);
                break;
            default:
                break;
        }
    }

    private BasePopup<BaseActivity> createSortMenu() {
        // Artists (-4), folders (-6) and genres (-8) have their own sort menus; any other id,
        // albums (-5) included, falls back to the album one.
        switch (setId) {
            case -4:
                return new ArtistSortMenu(activity);
            case -6:
                return new SetSortMenu(activity);
            case -8:
                return new GenreSortMenu(activity);
            default:
                return new AlbumSortMenu(activity);
        }
    }

    /**
     * Stores the view mode of the set type and lays the shown lists out again.
     */
    private void setViewAs(int viewAs) {
        // The mode is stored per set id, so setViewAs(1) for artists stores 1 under -4, before any
        // fragment is refreshed.
        MusicPreferences.getInstance().setViewAs(setId, viewAs);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments the activity's fragment manager holds now are touched: a library page
            // refreshes its current child, and a set list swaps its layout manager.
            if (fragment instanceof LibraryFragment) {
                ((LibraryFragment) fragment).refreshCurrentFragment();
            } else if (fragment instanceof MusicSetListFragment) {
                ((MusicSetListFragment) fragment).updateLayoutManager();
            }
        }
    }
}
