/*
 * Draws a round download control whose look follows a state set by its owner: a filled circle
 * behind, then a down arrow, an empty ring, or a ring swept by the progress fraction. setState and
 * setProgress each store their value and call invalidate, so onDraw repaints from the latest pair.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import util.DimenUtils;

/**
 * The download button of a theme. State 0: not downloaded, a download arrow that the user taps;
 * 1: the download is about to start, an empty ring; 2: downloading, a ring filling with the
 * progress; 3: downloaded, the view is hidden.
 */
public class DownloadProgressView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int strokeWidth;
    private int state;
    private float progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted once to pixels and shared by both ring paints, which also draw the arrow's
        // lines.
        strokeWidth = DimenUtils.dpToPx(context, 2);
        backgroundPaint.setColor(0x80000000);
        trackPaint.setColor(0x4DFFFFFF);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps soften the ends of the progress arc and of the arrow's lines.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setState(int state) {
        this.state = state;
        // INVISIBLE rather than GONE keeps the view's space in the layout; every state other than
        // 3 shows it.
        setVisibility(state == 3 ? INVISIBLE : VISIBLE);
        invalidate();
    }

    public int getState() {
        return state;
    }

    /**
     * The downloaded fraction, from 0 to 1.
     */
    public void setProgress(float progress) {
        // The value is not clamped; anything above 1 sweeps past a full turn and just draws a full
        // ring.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-size keeps the circle inside a non-square view; a 100x60 view gives
        // radius 30 and a ring of 18.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        float ring = radius * 0.6f;
        if (state == 0) {
            // An arrow pointing down onto a short line.
            float size = ring * 0.8f;
            canvas.drawLine(cx, cy - size, cx, cy + size * 0.4f, progressPaint);
            canvas.drawLine(cx - size * 0.5f, cy - size * 0.1f, cx, cy + size * 0.4f, progressPaint);
            canvas.drawLine(cx + size * 0.5f, cy - size * 0.1f, cx, cy + size * 0.4f, progressPaint);
            canvas.drawLine(cx - size * 0.6f, cy + size * 0.8f, cx + size * 0.6f, cy + size * 0.8f, progressPaint);
        } else if (state == 1 || state == 2) {
            canvas.drawCircle(cx, cy, ring, trackPaint);
            if (state == 2) {
                // Starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 gives a
                // 90-degree arc.
                canvas.drawArc(cx - ring, cy - ring, cx + ring, cy + ring, -90, 360 * progress, false, progressPaint);
            }
        }
    }
}
