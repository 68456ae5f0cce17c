/*
 * Measures in two passes: first as a plain FrameLayout to learn the size its parent allows, then
 * with the exact specs the calculator derives from that size, so children are sized inside the
 * final shape.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout sized by a SquareHelper.SizeCalculator, by default a square filling its smaller
 * side.
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareHelper.SizeCalculator square = new SquareRatio(1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareHelper.SizeCalculator square) {
        this.square = square;
        // The new rule takes effect only on the next measure pass, which this requests.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] specs = square.measure(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(specs[0], specs[1]);
    }
}
