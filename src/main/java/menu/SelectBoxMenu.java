package menu;

import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import java.util.Arrays;
import java.util.List;

import free.download.mp3.audio.music.R;
import popup.BasePopup;
import popup.PopupItem;

/**
 * Tells the user that a switched-off control must be turned on first, and offers to turn it on:
 * the choice, drawn in the given colour, clicks the select box.
 */
public class SelectBoxMenu extends BasePopup<BaseActivity> {

    private SelectBox selectBox;

    public SelectBoxMenu(BaseActivity activity, int color) {
        super(activity, true);
        ViewGroup menuView = (ViewGroup) popupWindow.getContentView();
        ((TextView) menuView.getChildAt(1).findViewById(R.id.popup_item_title)).setTextColor(color);
    }

    @Override
    protected List<PopupItem> createMenuItems() {
        return Arrays.asList(PopupItem.createTitle(R.string.select_box_off), PopupItem.create(R.string.select_box_turn_on));
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        if (!selectBox.isSelected()) {
            selectBox.performClick();
        }
    }

    /**
     * Shows the menu over the select box it turns on.
     */
    public void show(SelectBox selectBox) {
        this.selectBox = selectBox;
        showPopup(selectBox);
    }
}
