package common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: the height of the placeholder view (R.id.status_bar_space) that screens drawn
 * under a transparent status bar put at their top, the bar's colour and its icon mode.
 */
public class StatusBarUtils {

    /**
     * The status bar height in pixels, or 0 when the system does not define one.
     */
    static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Makes the placeholder view exactly as tall as the status bar, so the content below it starts
     * under the bar.
     */
    public static void applyStatusBarHeight(View placeholder) {
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        params.height = getStatusBarHeight(placeholder.getContext());
        placeholder.setLayoutParams(params);
    }

    /**
     * Applies a theme's status bar style to the activity: 0 gives light icons (for a dark bar), any
     * other value dark icons (for a light bar).
     */
    public static void applyStatusBar(Activity activity, int style) {
        setLightStatusBar(activity, style != 0);
    }

    /**
     * Gives the window's status bar the colour (0 is transparent) and dark icons when light is true,
     * light icons otherwise.
     */
    public static void applyStatusBar(Window window, int color, boolean light) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setLightStatusBar(window, light);
    }

    /**
     * Turns the activity's light status bar mode (dark icons) on or off. Before Android 6.0 the
     * icons stay light.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        setLightStatusBar(activity.getWindow(), light);
    }

    private static void setLightStatusBar(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
