/*
 * Holds two integer color identifiers, assigned once in a static initializer.
 */
package app.ids;

public final class ColorIds {
    public static final int colorFirst;
    public static final int colorSecond;

    static {
        colorFirst = 2131230878;
        colorSecond = 2131230884;
    }
}
