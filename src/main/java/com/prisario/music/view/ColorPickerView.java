/*
 * Lets the user pick a colour as hue, saturation and brightness, all held in one shared hsv array.
 * onSizeChanged lays out a hue bar along the bottom and a square above it, with a gap between
 * them. onDraw paints both from hsv and marks the current values. onTouchEvent writes the touched
 * position back into hsv, redraws and reports the colour.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DimenUtils;

/**
 * A free colour picker: a saturation/brightness square over a hue bar. Touching either one picks
 * a fully opaque colour and reports it; setColor moves the markers without reporting.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Hue is in degrees and saturation and value run 0..1. setColor, the drawing and touches all
     * read or write this array. It starts at full red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private final int hueHeight;
    private final int gap;
    private boolean touchingHue;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hueHeight = DimenUtils.dpToPx(context, 24);
        gap = DimenUtils.dpToPx(context, 16);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(DimenUtils.dpToPx(context, 2));
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows color; its alpha is ignored.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float left = getPaddingLeft();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        hueRect.set(left, bottom - hueHeight, right, bottom);
        // The square fills the height above the gap. Math.max stops its bottom from rising above
        // its top when the view is too short to hold both.
        squareRect.set(left, getPaddingTop(), right, Math.max(getPaddingTop(), hueRect.top - gap));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // The horizontal white-to-hue gradient is multiplied by the vertical white-to-black one.
        // The top right shows the pure hue and the bottom edge is black.
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader brightness = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, paint);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // The stops fall at 0, 60, ... 300 and 360 % 360 = 0, so the bar ends on red just as
            // it begins.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360, 1f, 1f});
        }
        paint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);
        float radius = markerPaint.getStrokeWidth() * 4;
        // x follows saturation and y follows 1 - value, so bright colours sit at the top.
        canvas.drawCircle(squareRect.left + hsv[1] * squareRect.width(),
                squareRect.top + (1 - hsv[2]) * squareRect.height(), radius, markerPaint);
        float hueX = hueRect.left + hsv[0] / 360f * hueRect.width();
        canvas.drawRect(hueX - radius / 2, hueRect.top, hueX + radius / 2, hueRect.bottom, markerPaint);
    }

    /**
     * A touch that starts on the hue bar stays with it until it ends; any other touch moves the
     * square's marker. Points outside are taken at the nearest edge.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The split lies in the middle of the gap, so a touch on the lower half of the gap
            // goes to the hue bar.
            touchingHue = event.getY() >= hueRect.top - gap / 2f;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (touchingHue) {
            // Touching the right end gives fraction 1 and hue 360. The cap turns that into 359,
            // keeping hue below 360 as colorToHSV does.
            hsv[0] = Math.min(359f, fraction(event.getX(), hueRect.left, hueRect.width()) * 360f);
        } else {
            hsv[1] = fraction(event.getX(), squareRect.left, squareRect.width());
            hsv[2] = 1 - fraction(event.getY(), squareRect.top, squareRect.height());
        }
        invalidate();
        if (listener != null) {
            // The colour is reported on every event of the touch, including the up event.
            // HSVToColor without alpha gives a fully opaque colour.
            listener.onColorChanged(Color.HSVToColor(hsv));
        }
        return true;
    }

    private static float fraction(float value, float start, float length) {
        // For value 150, start 50 and length 200, this gives 0.5; values outside the range clamp
        // to 0 or 1. A zero-length area gives 0.
        return length > 0 ? Math.min(1f, Math.max(0f, (value - start) / length)) : 0f;
    }
}
