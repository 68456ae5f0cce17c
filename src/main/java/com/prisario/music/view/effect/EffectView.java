package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/**
 * A round sound visualizer drawn around the cover: one mark per frequency band, placed on a
 * circle and pushed outwards by the band's loudness. Even effect types draw bars, odd types dots,
 * and a negative type draws nothing. While not playing the marks rest at their base.
 */
public class EffectView extends View {

    private static final int BANDS = 48;
    private static final int DEFAULT_COLOR = 0xCCFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BANDS];
    private int type = -1;
    private int color = DEFAULT_COLOR;
    private boolean defaultColor;
    private boolean playing;

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Takes one FFT frame (pairs of real and imaginary bytes, as the platform Visualizer gives
     * it) and sets each band's level from the loudest bin in its range, 0..1. Ignored while not
     * playing.
     */
    public void setVisualizerData(byte[] fft) {
        if (!playing || fft == null || fft.length < 2) {
            return;
        }
        int bins = fft.length / 2;
        for (int band = 0; band < BANDS; band++) {
            int from = band * bins / BANDS;
            int to = Math.max(from + 1, (band + 1) * bins / BANDS);
            float level = 0;
            for (int bin = from; bin < to && bin < bins; bin++) {
                float magnitude = (float) Math.hypot(fft[bin * 2], fft[bin * 2 + 1]) / 128f;
                level = Math.max(level, Math.min(1f, magnitude));
            }
            levels[band] = level;
        }
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * When true the marks are drawn in translucent white instead of the colour given to setColor.
     */
    public void setEnabledDefaultColor(boolean enabled) {
        defaultColor = enabled;
        invalidate();
    }

    public void setEffectDrawable(int type) {
        this.type = type;
        invalidate();
    }

    /**
     * Stopping clears the levels, so the marks fall back to their base.
     */
    public void setPlayState(boolean playing) {
        this.playing = playing;
        if (!playing) {
            Arrays.fill(levels, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (type < 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        float base = outer * 0.66f;
        float reach = outer - base;
        paint.setColor(defaultColor ? DEFAULT_COLOR : color);
        paint.setStrokeWidth(Math.max(2f, outer * 0.02f));
        for (int band = 0; band < BANDS; band++) {
            double angle = 2 * Math.PI * band / BANDS - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float length = reach * (0.08f + 0.92f * levels[band]);
            if (type % 2 == 0) {
                canvas.drawLine(cx + cos * base, cy + sin * base,
                        cx + cos * (base + length), cy + sin * (base + length), paint);
            } else {
                canvas.drawCircle(cx + cos * (base + length), cy + sin * (base + length), paint.getStrokeWidth(), paint);
            }
        }
    }
}
