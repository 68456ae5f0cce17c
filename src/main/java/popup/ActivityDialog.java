package popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import common.ScreenUtils;
import theme.ThemeManager;

/**
 * A menu of PopupItems in a dialog window placed over an anchor view, with the screen behind it
 * dimmed or not. A click on an entry goes to onItemClick; closing the menu is left to it.
 */
public abstract class ActivityDialog<T extends Activity> {

    protected T activity;
    /**
     * The view the menu was last shown over; null before the first show.
     */
    protected View anchorView;
    private final boolean dimWindow;
    private Dialog dialog;

    public ActivityDialog(T activity, boolean dimWindow) {
        this.activity = activity;
        this.dimWindow = dimWindow;
    }

    protected abstract List<PopupItem> createMenuItems();

    protected abstract void onItemClick(PopupItem item);

    /**
     * Called with the menu view once the dialog is shown; styles it with the current theme.
     */
    protected void onViewAttached(View view) {
        ThemeManager.getInstance().applyTheme(view);
    }

    /**
     * Builds the menu from createMenuItems and shows it with its top right corner on the anchor's.
     */
    public void show(View anchor) {
        anchorView = anchor;
        View contentView = BasePopup.createMenuView(activity, createMenuItems(), this::onItemClick);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(ThemeManager.getInstance().getTheme().getPopupDrawable());
        if (!dimWindow) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = ScreenUtils.getScreenWidth(activity) - location[0] - anchor.getWidth();
        params.y = location[1];
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
        onViewAttached(contentView);
    }

    /**
     * Closes the menu; does nothing when it was never shown.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
