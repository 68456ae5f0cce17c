package com.prisario.music.view.square;

import android.view.View;

/**
 * A square whose side is ratio times the smaller side measured: 1 fills it, 0.6 takes 60%.
 */
public class SquareRatio implements SquareHelper.SizeCalculator {

    private final float ratio;

    public SquareRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public int[] measure(int measuredWidth, int measuredHeight) {
        int size = (int) (Math.min(measuredWidth, measuredHeight) * ratio);
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        return new int[]{spec, spec};
    }
}
