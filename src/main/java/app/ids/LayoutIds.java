/*
 * Holds three integer layout identifiers as constants, each assigned once when the class
 * initializes.
 */
package app.ids;

public final class LayoutIds {
    public static final int layoutFirst;
    public static final int layoutSecond;
    public static final int layoutThird;

    static {
        layoutFirst = 2131492990;
        layoutSecond = 2131492991;
        layoutThird = 2131492992;
    }
}
