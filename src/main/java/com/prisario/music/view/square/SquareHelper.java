package com.prisario.music.view.square;

/**
 * Sizing rules for the square views.
 */
public final class SquareHelper {

    /**
     * Turns the size a view was first measured at into the two measure specs it is measured
     * again with: {width spec, height spec}.
     */
    public interface SizeCalculator {
        int[] measure(int measuredWidth, int measuredHeight);
    }

    private SquareHelper() {
    }
}
