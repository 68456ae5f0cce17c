package util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DimenUtils {

    /**
     * Returns dp in pixels for the screen density, rounded to the nearest pixel; for example 4 dp
     * at density 2.0 gives 8.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
