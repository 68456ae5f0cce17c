/*
 * A single-item popup; the click handler closes the popup first and then matches the item by its
 * title string resource to pick the action.
 */
package menu;

import com.prisario.music.activity.base.BaseActivity;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import app.util.MusicPreferences;
import popup.BasePopup;
import popup.PopupItem;

/**
 * The lock screen's menu: it turns the lock screen off, which also closes it.
 */
public class MusicMenu extends BasePopup<BaseActivity> {

    public MusicMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.lock_screen_off));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        // The title resource is what ties a click to its item, so this id must match the one added
        // in createMenuItems.
        if (item.getTitleId() == R.string.lock_screen_off) {
            MusicPreferences.getInstance().setLockScreen(false);
            activity.finish();
        }
    }
}
