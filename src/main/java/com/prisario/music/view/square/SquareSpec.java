package com.prisario.music.view.square;

import android.view.View;

/**
 * A square whose side is a fraction of one measured side: the width for side 0, the height for any
 * other side.
 */
public class SquareSpec implements SquareHelper.SizeCalculator {

    private final int side;
    private final float scale;

    private SquareSpec(int side, float scale) {
        this.side = side;
        this.scale = scale;
    }

    /**
     * For example of(0, 0.3f) on a view measured 400 wide gives a 120 x 120 square.
     */
    public static SquareSpec of(int side, float scale) {
        return new SquareSpec(side, scale);
    }

    @Override
    public int[] measure(int measuredWidth, int measuredHeight) {
        int size = (int) ((side == 0 ? measuredWidth : measuredHeight) * scale);
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        return new int[]{spec, spec};
    }
}
