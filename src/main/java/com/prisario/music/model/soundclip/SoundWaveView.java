package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import audioclip.SoundFile;
import util.DimenUtils;

/**
 * Draws the waveform of a sound with the clip to cut from it: the parts outside the clip are
 * covered by the overlay colour, the clip by the select colour, and a handle marks each edge. The
 * user drags a handle to move that edge, drags the wave to pan it while zoomed in, and taps it to
 * seek when seeking is on. The clip always lies inside the sound and is at least
 * getMinRangeTime() long.
 */
public class SoundWaveView extends View {

    public interface OnWaveListener {
        /**
         * The user tapped the wave at this time.
         */
        void onWaveSeek(int milliSeconds);

        /**
         * The clip's start is now at this time.
         */
        void updateStartTime(int milliSeconds);

        /**
         * The clip's end is now at this time.
         */
        void updateEndTime(int milliSeconds);
    }

    private static final long MIN_RANGE_TIME = 1000;
    private static final int MAX_ZOOM_LEVEL = 4;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_WAVE = 3;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint overlaySelectPaint = new Paint();
    private final int handleTouchWidth;
    private final int handleRadius;
    private final int touchSlop;
    private SoundFile soundFile;
    private int maxGain;
    private int clipLeft;
    private int clipRight;
    private int progress = -1;
    private boolean seek;
    /**
     * The wave is 2^zoomLevel times the view's width.
     */
    private int zoomLevel;
    /**
     * Time at the view's left edge.
     */
    private float startTime;
    private OnWaveListener listener;
    private int touchTarget = TOUCH_NONE;
    private float downX;
    private float lastX;
    private boolean moved;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleTouchWidth = DimenUtils.dpToPx(context, 16);
        handleRadius = DimenUtils.dpToPx(context, 5);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        wavePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(DimenUtils.dpToPx(context, 2));
        overlayPaint.setColor(0x80000000);
        overlaySelectPaint.setColor(Color.TRANSPARENT);
    }

    public void setOnClipChangedListener(OnWaveListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the whole sound, unzoomed, with the whole of it as the clip, and reports both edges.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        maxGain = 1;
        for (int gain : soundFile.getFrameGains()) {
            maxGain = Math.max(maxGain, gain);
        }
        zoomLevel = 0;
        startTime = 0;
        progress = -1;
        clipLeft = 0;
        clipRight = getDuration();
        invalidate();
        if (listener != null) {
            listener.updateStartTime(clipLeft);
            listener.updateEndTime(clipRight);
        }
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /**
     * Length of the sound in milliseconds, 0 without one.
     */
    public int getDuration() {
        if (soundFile == null) {
            return 0;
        }
        return (int) ((long) soundFile.getNumFrames() * soundFile.getSamplesPerFrame() * 1000 / soundFile.getSampleRate());
    }

    /**
     * The shortest clip allowed: one second, or the whole sound if it is shorter.
     */
    public long getMinRangeTime() {
        return Math.min(MIN_RANGE_TIME, getDuration());
    }

    /**
     * Moves the clip's start, kept between 0 and the clip's end less the minimum range. With
     * notify the listener hears the new start.
     */
    public void setClipLeft(int milliSeconds, boolean notify) {
        clipLeft = (int) Math.max(0, Math.min(clipRight - getMinRangeTime(), milliSeconds));
        invalidate();
        if (notify && listener != null) {
            listener.updateStartTime(clipLeft);
        }
    }

    /**
     * Moves the clip's end, kept between the clip's start plus the minimum range and the sound's
     * end.
     */
    public void setClipRight(int milliSeconds) {
        clipRight = (int) Math.min(getDuration(), Math.max(clipLeft + getMinRangeTime(), milliSeconds));
        invalidate();
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    /**
     * The frame the clip starts in.
     */
    public int getStartFrame() {
        return toFrame(clipLeft);
    }

    /**
     * The frame the clip ends in.
     */
    public int getEndFrame() {
        return toFrame(clipRight);
    }

    private int toFrame(int milliSeconds) {
        return (int) ((long) milliSeconds * soundFile.getSampleRate() / (1000L * soundFile.getSamplesPerFrame()));
    }

    /**
     * Marks the playing time; while zoomed in, the wave pans to keep it in view. A negative time
     * removes the mark.
     */
    public void setProgress(int milliSeconds) {
        progress = milliSeconds;
        if (progress >= 0 && getWidth() > 0) {
            float visible = getWidth() / getPixelsPerMillisecond();
            if (progress < startTime || progress > startTime + visible) {
                setStartTime(progress);
            }
        }
        invalidate();
    }

    /**
     * Whether a tap on the wave seeks.
     */
    public void setSeek(boolean seek) {
        this.seek = seek;
    }

    public boolean canZoomIn() {
        return soundFile != null && zoomLevel < MAX_ZOOM_LEVEL;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoomLevel > 0;
    }

    /**
     * Doubles the wave's width, keeping the time in the middle of the view in place.
     */
    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    /**
     * Halves the wave's width, keeping the time in the middle of the view in place as far as the
     * sound's ends allow.
     */
    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    private void setZoomLevel(int level) {
        float middle = startTime + getWidth() / 2f / getPixelsPerMillisecond();
        zoomLevel = level;
        setStartTime(middle - getWidth() / 2f / getPixelsPerMillisecond());
        invalidate();
    }

    public void setBaseLineColor(int color) {
        wavePaint.setColor(color);
        handlePaint.setColor(color);
        invalidate();
    }

    /**
     * Colour laid over the parts outside the clip.
     */
    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour laid over the clip.
     */
    public void setOverlaySelectColor(int color) {
        overlaySelectPaint.setColor(color);
        invalidate();
    }

    /**
     * Takes over the sound, clip, zoom, pan, playing mark and seek setting of the view this one
     * replaces, without telling the listener.
     */
    public void setEditorState(SoundWaveView old) {
        soundFile = old.soundFile;
        maxGain = old.maxGain;
        clipLeft = old.clipLeft;
        clipRight = old.clipRight;
        progress = old.progress;
        seek = old.seek;
        zoomLevel = old.zoomLevel;
        startTime = old.startTime;
        invalidate();
    }

    private float getPixelsPerMillisecond() {
        int duration = Math.max(1, getDuration());
        return (float) getWidth() * (1 << zoomLevel) / duration;
    }

    private void setStartTime(float time) {
        float visible = getWidth() / getPixelsPerMillisecond();
        startTime = Math.max(0, Math.min(getDuration() - visible, time));
    }

    private float toX(int milliSeconds) {
        return (milliSeconds - startTime) * getPixelsPerMillisecond();
    }

    private int toTime(float x) {
        return Math.round(startTime + x / getPixelsPerMillisecond());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (soundFile == null || getWidth() == 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        float middle = getHeight() / 2f;
        float maxHeight = middle - handleRadius * 2;
        for (int x = 0; x < getWidth(); x++) {
            int frame = Math.min(gains.length - 1, toFrame(toTime(x)));
            float height = Math.max(1, maxHeight * gains[frame] / maxGain);
            canvas.drawLine(x, middle - height, x, middle + height, wavePaint);
        }
        float left = toX(clipLeft);
        float right = toX(clipRight);
        canvas.drawRect(0, 0, left, getHeight(), overlayPaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(left, 0, right, getHeight(), overlaySelectPaint);
        for (float x : new float[]{left, right}) {
            canvas.drawLine(x, 0, x, getHeight(), handlePaint);
            canvas.drawCircle(x, handleRadius, handleRadius, handlePaint);
            canvas.drawCircle(x, getHeight() - handleRadius, handleRadius, handlePaint);
        }
        if (progress >= 0) {
            float x = toX(progress);
            canvas.drawLine(x, 0, x, getHeight(), wavePaint);
        }
    }

    /**
     * A touch within handleTouchWidth of an edge's handle drags that edge (the nearer one if both
     * are close); any other touch pans the wave, or seeks if it does not move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftDistance = Math.abs(x - toX(clipLeft));
                float rightDistance = Math.abs(x - toX(clipRight));
                if (Math.min(leftDistance, rightDistance) <= handleTouchWidth) {
                    touchTarget = leftDistance < rightDistance ? TOUCH_LEFT : TOUCH_RIGHT;
                } else {
                    touchTarget = TOUCH_WAVE;
                }
                downX = x;
                lastX = x;
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop) {
                    moved = true;
                }
                if (touchTarget == TOUCH_LEFT) {
                    setClipLeft(toTime(x), true);
                } else if (touchTarget == TOUCH_RIGHT) {
                    setClipRight(toTime(x));
                    if (listener != null) {
                        listener.updateEndTime(clipRight);
                    }
                } else if (moved) {
                    setStartTime(startTime - (x - lastX) / getPixelsPerMillisecond());
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (touchTarget == TOUCH_WAVE && !moved && seek && listener != null) {
                    listener.onWaveSeek(Math.max(0, Math.min(getDuration(), toTime(x))));
                }
                touchTarget = TOUCH_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchTarget = TOUCH_NONE;
                return true;
            default:
                return true;
        }
    }
}
