package widget;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns the collapsing header of a CoordinatorLayout on and off.
 */
public class CollapsingHeaderUtils {

    /**
     * Lets every AppBarLayout directly in the layout be dragged to collapse only when enabled is
     * true. When it is false the bars are also expanded at once.
     */
    public static void setEnabled(CoordinatorLayout layout, final boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (!(child instanceof AppBarLayout)) {
                continue;
            }
            AppBarLayout appBarLayout = (AppBarLayout) child;
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
            if (behavior == null) {
                behavior = new AppBarLayout.Behavior();
                params.setBehavior(behavior);
            }
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return enabled;
                }
            });
            if (!enabled) {
                appBarLayout.setExpanded(true, false);
            }
        }
    }
}
