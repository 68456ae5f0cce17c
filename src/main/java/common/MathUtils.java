package common;

/**
 * Linear interpolation.
 */
public class MathUtils {

    /**
     * The value at fraction t between from and to: from at 0, to at 1.
     */
    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /**
     * Where value lies between from and to as a fraction: 0 at from, 1 at to, beyond 0..1 outside
     * them. Equal from and to give NaN or an infinity.
     */
    public static float inverseLerp(int from, int to, int value) {
        return (value - from) / (float) (to - from);
    }
}
