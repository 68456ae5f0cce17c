package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import util.DimenUtils;

/**
 * A vertical bar of section letters beside a list. Touching or dragging over a letter selects it;
 * the current letter is drawn in the accent colour and the bar is filled while it is touched.
 */
public class RecyclerIndexBar extends View {

    interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> sections = new ArrayList<>();
    private final int maxCellHeight;
    private int textColor = 0x80000000;
    private int accentColor = 0xFF2196F3;
    private int currentIndex = -1;
    private boolean touching;
    private OnIndexSelectedListener listener;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxCellHeight = DimenUtils.dpToPx(context, 18);
        textPaint.setTextSize(DimenUtils.dpToPx(context, 11));
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setColor(0x1A000000);
    }

    /**
     * Sets the fill shown while the bar is touched, the colour of the letters and the colour of
     * the current letter.
     */
    public void setColors(int touchColor, int textColor, int accentColor) {
        backgroundPaint.setColor(touchColor);
        this.textColor = textColor;
        this.accentColor = accentColor;
        invalidate();
    }

    void setSections(List<String> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        currentIndex = -1;
        invalidate();
    }

    void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    void setCurrentIndex(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            invalidate();
        }
    }

    /**
     * Height of one letter: the bar's height shared out, at most maxCellHeight.
     */
    private float getCellHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(maxCellHeight, (float) height / sections.size());
    }

    /**
     * The letters are stacked in the middle of the bar.
     */
    private float getLettersTop() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (height - getCellHeight() * sections.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sections.isEmpty()) {
            return;
        }
        if (touching) {
            float radius = getWidth() / 2f;
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, backgroundPaint);
        }
        float cellHeight = getCellHeight();
        float top = getLettersTop();
        float x = getWidth() / 2f;
        float baseline = (cellHeight - textPaint.ascent() - textPaint.descent()) / 2;
        for (int i = 0; i < sections.size(); i++) {
            textPaint.setColor(i == currentIndex ? accentColor : textColor);
            canvas.drawText(sections.get(i), x, top + cellHeight * i + baseline, textPaint);
        }
    }

    /**
     * A touch above the first letter picks the first and one below the last picks the last.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || sections.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched letter is selected at once
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getLettersTop()) / getCellHeight());
                index = Math.max(0, Math.min(sections.size() - 1, index));
                if (index != currentIndex || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setCurrentIndex(index);
                    if (listener != null) {
                        listener.onIndexSelected(index);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
