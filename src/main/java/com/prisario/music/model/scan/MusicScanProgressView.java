/*
 * Draws a scan indicator. onDraw strokes two concentric rings and a quarter arc whose start angle
 * comes from a repeating ValueAnimator. startAnimation builds the animator only when none exists,
 * and each frame stores the angle and redraws. stopAnimation cancels and clears the animator,
 * which also happens on detach so the endless animation stops with the window.
 */
package com.prisario.music.model.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import util.DimenUtils;

/**
 * A scanning indicator: two faint rings with an arc that circles them while the animation runs.
 */
public class MusicScanProgressView extends View {

    /**
     * Milliseconds for one full turn of the arc.
     */
    private static final int TURN_DURATION = 1200;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int stroke = DimenUtils.dpToPx(context, 3);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(0xFF2196F3);
    }

    /**
     * Colour of the arc; the rings are the same colour at a fifth of its opacity.
     */
    public void setColor(int color) {
        arcPaint.setColor(color);
        ringPaint.setColor(color);
        // Example: a fully opaque colour, alpha 255, gives the rings an alpha of 51.
        ringPaint.setAlpha(Color.alpha(color) / 5);
        invalidate();
    }

    /**
     * Starts the arc turning, if it is not turning already.
     */
    public void startAnimation() {
        if (animator != null) {
            return;
        }
        // The linear interpolator and infinite repeat keep the arc turning at an even speed, with
        // no easing at the 360-to-0 wrap.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(TURN_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Stops the arc where it is.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so that a later startAnimation builds a new animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the stroke width so the stroke stays inside the view. Example: a
        // 100x60 view with a 6px stroke gives a centre of (50, 30) and a radius of 24.
        float radius = Math.min(cx, cy) - arcPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx, cy, radius * 0.6f, ringPaint);
        // The canvas measures 0 degrees at three o'clock, so subtracting 90 starts the arc at the
        // top when the angle is 0. The arc always sweeps a quarter turn.
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, angle - 90, 90, false, arcPaint);
    }
}
