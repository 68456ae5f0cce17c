package common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size and orientation, read from the context's resources.
 */
public class ScreenUtils {

    /**
     * The width of the app's display area in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The height of the app's display area in pixels, in the current orientation (the status bar
     * included).
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The width of the app's display area in dp, in the current orientation.
     */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * The shorter side of the display area in dp, whatever the orientation; for example 411 on a
     * 1080 x 2340 px phone at density 2.625.
     */
    public static int getMinScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
    }

    /**
     * The height in pixels left for content below the status bar.
     */
    public static int getUsableHeight(Context context) {
        return getScreenHeight(context) - StatusBarUtils.getStatusBarHeight(context);
    }

    /**
     * Whether the configuration is in landscape orientation.
     */
    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the context's current configuration is in landscape orientation.
     */
    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    /**
     * Whether the screen is tablet-sized: its shorter side is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
