package popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import free.download.mp3.audio.music.R;

import java.util.List;

import common.ScreenUtils;
import theme.ThemeManager;

/**
 * A menu of PopupItems in a PopupWindow, shown over an anchor view and styled with the current
 * theme. A click on an entry goes to onItemClick; closing the menu is left to it.
 */
public abstract class BasePopup<T extends Activity> {

    protected T activity;
    protected PopupWindow popupWindow;

    /**
     * With initNow false the popup is not built yet: a subclass whose createMenuItems reads its
     * own fields sets them first and then calls initPopup.
     */
    public BasePopup(T activity, boolean initNow) {
        this.activity = activity;
        if (initNow) {
            initPopup();
        }
    }

    /**
     * Builds the popup window from createMenuItems.
     */
    protected void initPopup() {
        View contentView = createMenuView(activity, createMenuItems(), this::onItemClick);
        ThemeManager.getInstance().applyTheme(contentView);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(ThemeManager.getInstance().getTheme().getPopupDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(getAnimationStyle());
    }

    protected abstract List<PopupItem> createMenuItems();

    protected abstract void onItemClick(PopupItem item);

    /**
     * The gravity that getShowLocation's x and y are measured from; by default the top right, so
     * x is the distance from the right edge of the screen.
     */
    protected int getGravity() {
        return Gravity.TOP | Gravity.RIGHT;
    }

    /**
     * The popup's x and y for getGravity. By default its right edge lines up with the parent's
     * and its top with the parent's top.
     */
    protected int[] getShowLocation(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        location[0] = ScreenUtils.getScreenWidth(activity) - location[0] - parent.getWidth();
        return location;
    }

    /**
     * The window animation style; -1 (the default) keeps the platform's popup animation.
     */
    protected int getAnimationStyle() {
        return -1;
    }

    /**
     * Shows the popup at getShowLocation with getGravity.
     */
    protected void showPopup(View parent) {
        int[] location = getShowLocation(parent);
        popupWindow.showAtLocation(parent, getGravity(), location[0], location[1]);
    }

    public void show(View anchor) {
        showPopup(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    interface ItemClickHandler {
        void onItemClick(PopupItem item);
    }

    /**
     * One row per item in a vertical list: headers take no clicks, checked entries show a check
     * mark and expandable ones an arrow. A row click hands its item to the handler.
     */
    static View createMenuView(Activity activity, List<PopupItem> items, ItemClickHandler handler) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout menuView = (LinearLayout) inflater.inflate(R.layout.popup_menu, null);
        for (PopupItem item : items) {
            boolean header = item.getType() == PopupItem.TYPE_TITLE;
            View row = inflater.inflate(header ? R.layout.popup_menu_title : R.layout.popup_menu_item, menuView, false);
            ((TextView) row.findViewById(R.id.popup_item_title)).setText(item.getTitleId());
            if (!header) {
                ImageView icon = row.findViewById(R.id.popup_item_icon);
                if (item.getType() == PopupItem.TYPE_EXPANDABLE) {
                    icon.setImageResource(R.drawable.popup_item_arrow);
                } else if (item.isChecked()) {
                    icon.setImageResource(R.drawable.popup_item_check);
                } else {
                    icon.setVisibility(View.GONE);
                }
                row.setOnClickListener(v -> handler.onItemClick(item));
            }
            menuView.addView(row);
        }
        return menuView;
    }
}
