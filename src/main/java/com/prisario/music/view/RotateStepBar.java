package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DimenUtils;

/**
 * A rotary knob with max + 1 steps spread over a 270 degree arc that opens at the bottom: step 0
 * points to the lower left, step max to the lower right. Dragging around the centre turns it by the
 * angle the finger sweeps, stopping at both ends. android:max is read from the layout (default 10).
 */
public class RotateStepBar extends View {

    /**
     * onRotateChanged hears each step the user turns to; onTouchStateChanged hears a touch begin
     * (true) and end (false).
     */
    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar rotateStepBar, int progress);

        void onTouchStateChanged(RotateStepBar rotateStepBar, boolean touching);
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final int max;
    private int progress;
    /**
     * The knob's turn in degrees from step 0, 0..270. Between touches it sits on the step.
     */
    private float angle;
    private float lastTouchAngle;
    private int circleProgressColor = 0xFF5677FC;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int ringWidth;
    private OnRotateChangedListener listener;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        max = Math.max(1, a.getInt(0, 10));
        a.recycle();
        ringWidth = DimenUtils.dpToPx(context, 3);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    /**
     * Turns the knob to progress, kept within 0..max, without telling the listener.
     */
    public void setProgress(int progress) {
        this.progress = Math.min(max, Math.max(0, progress));
        angle = this.progress * SWEEP_ANGLE / max;
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - ringWidth;
        if (radius <= 0) {
            return;
        }
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, paint);
        int color = isEnabled() ? circleProgressColor : 0xFF818A94;
        paint.setColor(color);
        canvas.drawArc(arcBounds, START_ANGLE, angle, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x1AFFFFFF);
        float knobRadius = radius - ringWidth * 3;
        canvas.drawCircle(cx, cy, knobRadius, paint);
        double pointer = Math.toRadians(START_ANGLE + angle);
        float pointerDistance = knobRadius - ringWidth * 2;
        paint.setColor(color);
        canvas.drawCircle(cx + (float) (Math.cos(pointer) * pointerDistance),
                cy + (float) (Math.sin(pointer) * pointerDistance), ringWidth, paint);
    }

    /**
     * A disabled knob takes no touches. While touched, the parent may not intercept.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onTouchStateChanged(this, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float touchAngle = touchAngle(event);
                float delta = touchAngle - lastTouchAngle;
                // The shorter way round, so crossing the 0/360 line is a small step.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastTouchAngle = touchAngle;
                angle = Math.min(SWEEP_ANGLE, Math.max(0, angle + delta));
                int step = Math.round(angle * max / SWEEP_ANGLE);
                invalidate();
                if (step != progress) {
                    progress = step;
                    if (listener != null) {
                        listener.onRotateChanged(this, step);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                angle = progress * SWEEP_ANGLE / max;
                invalidate();
                if (listener != null) {
                    listener.onTouchStateChanged(this, false);
                }
                break;
        }
        return true;
    }

    /**
     * The angle of the touch around the centre in degrees, 0..360, clockwise from the right.
     */
    private float touchAngle(MotionEvent event) {
        float degrees = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        return degrees < 0 ? degrees + 360 : degrees;
    }
}
