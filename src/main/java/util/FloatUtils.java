package util;

/**
 * Float comparison.
 */
public class FloatUtils {

    private static final float EPSILON = 0.0001f;

    /**
     * True when the two values differ by less than 0.0001, so rounding errors of float arithmetic
     * do not count.
     */
    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
