package util;

/**
 * Array helpers.
 */
public class IntArrayUtils {

    /**
     * The first index of the value in the array, or -1 if it is not there.
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The length of the array; null gives 0.
     */
    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }
}
