package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import common.ScreenUtils;

/**
 * A small preview of a whole screen: the children are laid out at the screen's size and drawn
 * scaled down to this layout's size. It can be told to take every touch, so the preview cannot
 * be used.
 */
public class ScaleRelativeLayout extends RelativeLayout {

    private boolean interceptTouchEvent;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True keeps every touch from the children.
     */
    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptTouchEvent || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouchEvent || super.onTouchEvent(event);
    }

    /**
     * The children are measured, and placed, for the whole screen; this layout takes its own size
     * from its specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(getContext()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(getContext()), MeasureSpec.EXACTLY));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale((float) getWidth() / ScreenUtils.getScreenWidth(getContext()),
                (float) getHeight() / ScreenUtils.getScreenHeight(getContext()));
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
