/*
 * Measures twice: once normally to get the size the parent and the drawable allow, then again with
 * the exact specs the calculator returns for that size.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView sized by a SquareHelper.SizeCalculator, by default a square filling its smaller
 * side.
 */
public class SquareImageView extends AppCompatImageView {

    private SquareHelper.SizeCalculator square = new SquareRatio(1f);

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareHelper.SizeCalculator square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass only supplies the measured width and height; the second pass sets the
        // final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] specs = square.measure(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(specs[0], specs[1]);
    }
}
