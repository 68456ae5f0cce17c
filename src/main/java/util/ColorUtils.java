package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * View state sets and the colour lists and state drawables built from them. A state list matches
 * its entries in order, so the more specific states come first and the default (empty) set last.
 */
public class ColorUtils {

    public static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    /** Matches every state; use it as the last entry. */
    public static final int[] STATE_DEFAULT = {};

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    private static final int[] STATE_FOCUSED = {android.R.attr.state_focused};

    /**
     * Colours for a view that can be selected or checked: selected in either of those states,
     * normal otherwise.
     */
    public static ColorStateList createColorStateList(int normal, int selected) {
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_CHECKED, STATE_DEFAULT},
                new int[]{selected, selected, normal});
    }

    /**
     * Like {@link #createColorStateList(int, int)}, plus disabled for a disabled view, which wins
     * over the selected and checked states.
     */
    public static ColorStateList createColorStateList(int normal, int selected, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_CHECKED, STATE_DEFAULT},
                new int[]{disabled, selected, selected, normal});
    }

    /**
     * Colours for a view that can be disabled: disabled when it is, normal otherwise.
     */
    public static ColorStateList colorStateList(int normal, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_DEFAULT}, new int[]{disabled, normal});
    }

    /**
     * Tint for an edit field's underline: focused while it has the input focus, normal otherwise.
     */
    public static ColorStateList createEditTextColorStates(int normal, int focused) {
        return new ColorStateList(new int[][]{STATE_FOCUSED, STATE_DEFAULT}, new int[]{focused, normal});
    }

    /**
     * An image that switches with the selected state: resIds[0] normally, resIds[1] while
     * selected.
     */
    public static Drawable createStateDrawable(Context context, int[] resIds) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_SELECTED, AppCompatResources.getDrawable(context, resIds[1]));
        drawable.addState(STATE_DEFAULT, AppCompatResources.getDrawable(context, resIds[0]));
        return drawable;
    }

    /**
     * A drawable that shows selected while the view is selected and normal otherwise; disabled,
     * when not null, is shown while the view is disabled.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        drawable.addState(STATE_SELECTED, selected);
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }
}
