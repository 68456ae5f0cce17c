package app.util;

import transformer.PagerTransformer;

/**
 * Makes the cover pager's page effects.
 */
public class PagerTransformerUtils {

    /**
     * The effect chosen in PageEffectDialog.
     */
    public static PagerTransformer createTransformer() {
        return new PagerTransformer(MusicPreferences.getInstance().getPageEffectIndex());
    }
}
