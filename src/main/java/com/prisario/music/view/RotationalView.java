package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round cover that turns slowly (one turn in 20 seconds) while rotation is enabled and keeps its
 * angle when it is stopped. In effect mode the cover shrinks to leave room for the visualizer
 * around it; the shadow is a dark ring behind the cover.
 */
public class RotationalView extends AppCompatImageView {

    private static final float DEGREES_PER_MS = 360f / 20000f;
    private static final float EFFECT_SCALE = 0.62f;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private boolean rotateEnabled;
    private boolean effectMode;
    private boolean showShadow;
    private float rotation;
    private long lastFrameTime;

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        shadowPaint.setColor(0x33000000);
    }

    public void setRotateEnabled(boolean enabled) {
        if (rotateEnabled != enabled) {
            rotateEnabled = enabled;
            lastFrameTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    /**
     * Turns the cover back to its starting angle.
     */
    public void reset() {
        rotation = 0;
        invalidate();
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
        invalidate();
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rotateEnabled) {
            long now = SystemClock.uptimeMillis();
            rotation = (rotation + (now - lastFrameTime) * DEGREES_PER_MS) % 360;
            lastFrameTime = now;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float scale = effectMode ? EFFECT_SCALE : 1f;
        canvas.save();
        canvas.scale(scale, scale, cx, cy);
        if (showShadow) {
            canvas.drawCircle(cx, cy, radius, shadowPaint);
            radius *= 0.94f;
        }
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.rotate(rotation, cx, cy);
        super.onDraw(canvas);
        canvas.restore();
        if (rotateEnabled && isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
