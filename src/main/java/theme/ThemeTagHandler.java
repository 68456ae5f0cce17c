package theme;

import android.view.View;

/**
 * Styles one view of a tree that ThemeManager walks, by the String tag the view carries.
 */
public interface ThemeTagHandler {

    /**
     * Applies the theme to a view carrying the given tag. Returns true when the tag was handled
     * here; false leaves the view to the default handling.
     */
    boolean applyThemeAttribute(Theme theme, Object tag, View view);
}
