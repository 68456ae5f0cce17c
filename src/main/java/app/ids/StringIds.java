/*
 * Holds four integer string identifiers. Because they are assigned in a static block, they aren't
 * compile-time constants, so callers read them at run time.
 */
package app.ids;

public final class StringIds {
    public static final int stringFirst;
    public static final int stringSecond;
    public static final int stringThird;
    public static final int stringFourth;

    static {
        stringFirst = 2131820791;
        stringSecond = 2131820797;
        stringThird = 2131820801;
        stringFourth = 2131820848;
    }
}
