package style;

import android.app.Activity;
import android.graphics.Color;

import theme.Theme;

/**
 * Colours of the window that follow the theme.
 */
public class ThemeHelper {

    /**
     * The navigation bar colour for the activity: see-through when the theme is translucent, so the
     * background shows behind the bar, the theme's bar colour otherwise.
     */
    public static int navigationBarColor(Activity activity, Theme theme) {
        return theme.isTranslucent() ? Color.TRANSPARENT : theme.getBarColor();
    }
}
