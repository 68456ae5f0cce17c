package config;

import android.content.Context;

import util.DimenUtils;

/**
 * Sizes of list items.
 */
public class ItemSizes {

    /**
     * The height in pixels of a plain list row (64 dp); for example 168 at density 2.625.
     */
    public static int getItemSize(Context context) {
        return DimenUtils.dpToPx(context, 64);
    }
}
