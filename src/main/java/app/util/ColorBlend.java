package app.util;

import android.graphics.Color;

/**
 * Small colour computations on ARGB ints.
 */
public class ColorBlend {

    /**
     * Fades color toward transparent: ratio 0 returns it unchanged, 1 fully transparent, 0.5 at
     * half its alpha. The RGB part is kept.
     */
    public static int blend(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * (1 - ratio));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Whether color is light enough that dark text reads on it (relative luminance above 0.5).
     * Alpha is ignored.
     */
    public static boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5;
    }

    /**
     * The color with its alpha set to alpha (0 = transparent, 1 = opaque), e.g. 0.1f gives 10%.
     */
    public static int withAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
    }
}
