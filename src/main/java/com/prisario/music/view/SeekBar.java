package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import util.DimenUtils;
import util.DrawableUtils;

/**
 * A horizontal seek bar drawn from a progress drawable and a thumb. The thumb centre moves between
 * the two ends of the track, so progress 0 puts it at the left end and progress max at the right
 * end. Dragging and the left/right keys change the progress as the user; setProgress changes it
 * from code. android:max and android:progress are read from the layout (defaults 100 and 0).
 */
public class SeekBar extends View {

    /**
     * Hears the user's drags and every progress change. A drag reports start, its changes with
     * fromUser true, then stop; a key press does the same for one step.
     */
    public interface OnProgressListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private int max;
    private int progress;
    /**
     * The progress the bar is drawn at; it trails progress while setProgress(int, true) animates.
     */
    private float drawnProgress;
    private ValueAnimator animator;
    private Drawable progressDrawable;
    private Drawable thumb;
    private final int thumbSize;
    private final int trackHeight;
    private OnProgressListener listener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbSize = DimenUtils.dpToPx(context, 14);
        trackHeight = DimenUtils.dpToPx(context, 3);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.progress});
        max = Math.max(0, a.getInt(0, 100));
        progress = Math.min(max, Math.max(0, a.getInt(1, 0)));
        a.recycle();
        drawnProgress = progress;
        progressDrawable = DrawableUtils.createProgressDrawable(0x33888888, 0xFF5677FC, trackHeight);
        GradientDrawable defaultThumb = new GradientDrawable();
        defaultThumb.setShape(GradientDrawable.OVAL);
        defaultThumb.setColor(0xFF5677FC);
        thumb = defaultThumb;
        setFocusable(true);
    }

    public void setOnSeekBarChangeListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    /**
     * A negative max counts as 0. A progress above the new max is lowered to it and reported with
     * fromUser false.
     */
    public void setMax(int max) {
        this.max = Math.max(0, max);
        if (progress > this.max) {
            setProgress(this.max);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Sets the progress from code, kept within 0..max, and reports a change with fromUser false.
     * With animate the thumb slides to the new place; getProgress returns the new value at once.
     */
    public void setProgress(int progress, boolean animate) {
        setProgressInternal(progress, false, animate);
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        updateDrawableStates();
        invalidate();
    }

    /**
     * A thumb without an intrinsic size is drawn 14dp wide; null draws no thumb.
     */
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        updateDrawableStates();
        requestLayout();
        invalidate();
    }

    /**
     * Tints the current thumb with color.
     */
    public void setThumbColor(int color) {
        if (thumb != null) {
            thumb = thumb.mutate();
            thumb.setTint(color);
            invalidate();
        }
    }

    private void setProgressInternal(int value, boolean fromUser, boolean animate) {
        value = Math.min(max, Math.max(0, value));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animate && value != drawnProgress) {
            animator = ValueAnimator.ofFloat(drawnProgress, value);
            animator.setDuration(200);
            animator.addUpdateListener(animation -> {
                drawnProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            drawnProgress = value;
            invalidate();
        }
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
        }
    }

    private int getThumbWidth() {
        return thumb != null && thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() : thumbSize;
    }

    private int getThumbHeight() {
        return thumb != null && thumb.getIntrinsicHeight() > 0 ? thumb.getIntrinsicHeight() : thumbSize;
    }

    private int getTrackLeft() {
        return getPaddingLeft() + getThumbWidth() / 2;
    }

    private int getTrackWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - getThumbWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.max(getThumbHeight(), trackHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * The background layer spans the track; the progress layer is clipped at the thumb centre.
     * A drawable that is not a LayerDrawable is drawn over the whole track.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int left = getTrackLeft();
        int width = getTrackWidth();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int progressX = left + (max > 0 ? Math.round(width * drawnProgress / max) : 0);
        if (progressDrawable != null) {
            int top = centerY - trackHeight / 2;
            if (progressDrawable instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) progressDrawable;
                Drawable background = layers.findDrawableByLayerId(android.R.id.background);
                Drawable progressLayer = layers.findDrawableByLayerId(android.R.id.progress);
                if (background != null) {
                    background.setBounds(left, top, left + width, top + trackHeight);
                    background.draw(canvas);
                }
                if (progressLayer != null) {
                    progressLayer.setBounds(left, top, left + width, top + trackHeight);
                    canvas.save();
                    canvas.clipRect(left, top, progressX, top + trackHeight);
                    progressLayer.draw(canvas);
                    canvas.restore();
                }
            } else {
                progressDrawable.setBounds(left, top, left + width, top + trackHeight);
                progressDrawable.draw(canvas);
            }
        }
        if (thumb != null) {
            int thumbWidth = getThumbWidth();
            int thumbHeight = getThumbHeight();
            thumb.setBounds(progressX - thumbWidth / 2, centerY - thumbHeight / 2,
                    progressX - thumbWidth / 2 + thumbWidth, centerY - thumbHeight / 2 + thumbHeight);
            thumb.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableStates();
    }

    private void updateDrawableStates() {
        if (progressDrawable != null) {
            progressDrawable.setState(getDrawableState());
        }
        if (thumb != null) {
            thumb.setState(getDrawableState());
        }
    }

    /**
     * A drag starts on touch down: the listener hears the start before the bar is pressed, then
     * the progress follows the finger. On release the bar is no longer pressed when the listener
     * hears the stop. A disabled bar takes no touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                stopTracking();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int width = getTrackWidth();
        float fraction = width > 0 ? (event.getX() - getTrackLeft()) / width : 0;
        setProgressInternal(Math.round(fraction * max), true, false);
    }

    private void stopTracking() {
        setPressed(false);
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    /**
     * Left and right move the progress by a twentieth of max (at least 1), reported to the
     * listener as a start, a change from the user and a stop. At the end of the range the key is
     * left to the parent, so focus can move on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            int step = Math.max(1, Math.round(max / 20f));
            int value = Math.min(max, Math.max(0, progress + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -step : step)));
            if (value == progress) {
                return super.onKeyDown(keyCode, event);
            }
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
            setProgressInternal(value, true, false);
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
