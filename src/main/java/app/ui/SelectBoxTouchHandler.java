/*
 * Watches raw touch events and opens a SelectBoxMenu for the attached SelectBox when the user taps
 * inside one of the registered outside views but not on the toolbar. The caller must forward
 * events to onTouch and set the select box first; nothing happens while it is unset or already
 * selected. Hit tests use screen coordinates, so views in different parents can be compared with
 * the event's raw position.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import menu.SelectBoxMenu;
import theme.ThemeManager;

public class SelectBoxTouchHandler {
    private final BaseActivity activity;
    private boolean enabled = true;
    private SelectBox selectBox;
    /**
     * Zero means the current theme colour is used when the menu opens.
     */
    private int menuColor;
    private final List<View> outsideViews;
    /**
     * System scaled touch slop in pixels; an up event farther than this from the down point counts
     * as a drag.
     */
    private final float touchSlop;
    private float downX;
    private float downY;
    /**
     * Set on each down event and read on the matching up, so only gestures that started over an
     * outside view can open the menu.
     */
    private boolean touchDownOnBox;
    private View toolbarView;


    public SelectBoxTouchHandler(BaseActivity activity) {
        this.activity = activity;
        outsideViews = new ArrayList<>();
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Edges are inclusive: a view at screen position (100, 200) sized 50 by 40 accepts x from 100
     * to 150 and y from 200 to 240.
     */
    private boolean isPointInViews(float rawX, float rawY) {
        int[] location = new int[2];
        for (View view : outsideViews) {
            view.getLocationOnScreen(location);
            int left = location[0];
            int right = left + view.getWidth();
            int top = location[1];
            int bottom = top + view.getHeight();
            if (rawX >= left && rawX <= right && rawY >= top && rawY <= bottom) {
                return true;
            }
        }
        return false;
    }

    private boolean isPointInToolbar(float rawX, float rawY) {
        View toolbar = toolbarView;
        // A toolbar set through setToolbar wins; otherwise the activity's R.id.toolbar is looked
        // up on every call, and with neither the point never counts as on the toolbar.
        if (toolbar == null && activity != null) {
            toolbar = activity.findViewById(R.id.toolbar);
        }
        if (toolbar != null) {
            int[] location = new int[2];
            toolbar.getLocationOnScreen(location);
            int left = location[0];
            int right = left + toolbar.getWidth();
            int top = location[1];
            int bottom = top + toolbar.getHeight();
            return rawX >= left && rawX <= right && rawY >= top && rawY <= bottom;
        }
        return false;
    }

    public void addOutsideViews(View... views) {
        for (View view : views) {
            outsideViews.add(view);
        }
    }

    // A tap (not a drag) on one of the outside views, away from the toolbar, opens the select box menu.
    public boolean onTouch(MotionEvent event) {
        if (!enabled || selectBox == null || selectBox.isSelected()) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            touchDownOnBox = !isPointInToolbar(downX, downY) && isPointInViews(downX, downY);
        } else if (event.getAction() == MotionEvent.ACTION_UP && touchDownOnBox) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            // Only the down and up points are compared, so a drag that returns near its start
            // still counts as a tap; dx 3 and dy 4 give 5, which opens the menu when the slop is
            // at least 5.
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            if (distance <= touchSlop) {
                int color = menuColor == 0 ? ThemeManager.getInstance().getTheme().getThemeColor() : menuColor;
                new SelectBoxMenu(activity, color).show(selectBox);
            }
        }
        // Always returns false, so the event continues on to the views underneath.
        return false;
    }

    public void setSelectBox(SelectBox selectBox) {
        this.selectBox = selectBox;
    }

    public void setToolbar(View toolbar) {
        this.toolbarView = toolbar;
    }
}
