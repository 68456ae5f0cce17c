package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.content.LyricContent;
import app.model.LyricResult;
import listener.TapListener;
import util.DimenUtils;

/**
 * Shows timed lyric lines one under another, the line for the playing time highlighted and moved
 * to the middle of the view. The time used is the playing time plus the lyric's offset, so a
 * positive offset shows each line earlier. Long lines wrap.
 */
public class LyricView extends View {

    private static final int SCROLL_DURATION = 300;
    private static final int NORMAL_COLOR = 0x99FFFFFF;

    /**
     * One lyric line and the time, in milliseconds from the start of the song, it begins.
     */
    public static class Line {
        final int time;
        final String text;

        public Line(int time, String text) {
            this.time = time;
            this.text = text;
        }

        public int getTime() {
            return time;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Told each time the view shows the content of a lyric load.
     */
    public interface OnLyricTextChangeListener {
        void onLyricTextChanged(LyricResult result);
    }

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final List<Line> lines = new ArrayList<>();
    private final List<StaticLayout> layouts = new ArrayList<>();
    /**
     * Top of each line in the view's content, in pixels.
     */
    private final List<Integer> lineTops = new ArrayList<>();
    private final int lineSpacing;
    private int currentColor = 0xFFFFFFFF;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int currentTime;
    private int timeOffset;
    private boolean autoScroll;
    private ValueAnimator scrollAnimator;
    private CharSequence message;
    private boolean messagePlaceholder;
    private StaticLayout messageLayout;
    private OnClickListener messageClickListener;
    private OnLyricTextChangeListener textChangeListener;
    /**
     * Index of the line for the current time, -1 before the first line.
     */
    int currentLine = -1;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineSpacing = DimenUtils.dpToPx(context, 14);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    /**
     * Shows these lines, given in time order. Null or an empty list leaves the view blank.
     */
    public void setLines(List<Line> lines) {
        message = null;
        messageClickListener = null;
        this.lines.clear();
        if (lines != null) {
            this.lines.addAll(lines);
        }
        currentLine = -1;
        rebuild();
    }

    /**
     * Shows a message in place of lyric lines, centred; a placeholder is drawn like the lines that
     * are not current. A tap on the view while the message shows goes to clickListener when it is
     * not null.
     */
    public void setText(CharSequence text, boolean placeholder, OnClickListener clickListener) {
        setLines(null);
        message = text;
        messagePlaceholder = placeholder;
        messageClickListener = clickListener;
        if (clickListener != null) {
            setClickable(true);
        }
        rebuild();
    }

    /**
     * Shows the content made for a lyric load and tells the text change listener of the result.
     */
    public void setLyricContent(LyricResult result, LyricContent content) {
        content.show(this);
        if (textChangeListener != null) {
            textChangeListener.onLyricTextChanged(result);
        }
    }

    public void setOnLyricTextChangeListener(OnLyricTextChangeListener listener) {
        textChangeListener = listener;
    }

    /**
     * A tap goes to the listener's onSingleTap and a long press to its onLongPress.
     */
    public void setOnClickListener(TapListener listener) {
        super.setOnClickListener(listener);
        setOnLongClickListener(listener);
    }

    @Override
    public boolean performClick() {
        if (message != null && messageClickListener != null) {
            messageClickListener.onClick(this);
            return true;
        }
        return super.performClick();
    }

    /**
     * Whether the view holds lyric lines.
     */
    public boolean isLyricShown() {
        return !lines.isEmpty();
    }

    /**
     * Moves to the line for this playing time, in milliseconds.
     */
    public void setCurrentTime(int time) {
        currentTime = time;
        updateCurrentLine();
    }

    /**
     * Milliseconds added to the playing time when picking the line.
     */
    public void setTimeOffset(int offset) {
        timeOffset = offset;
        updateCurrentLine();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        rebuild();
    }

    /**
     * Colour of the current line; the other lines stay a translucent white.
     */
    public void setCurrentTextColor(int color) {
        currentColor = color;
        invalidate();
    }

    /**
     * 0 aligns the lines left, 1 centres them and 2 aligns them right; other values centre.
     */
    public void setTextAlign(int align) {
        alignment = align == 0 ? Layout.Alignment.ALIGN_NORMAL : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        rebuild();
    }

    /**
     * A Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    public void setTextTypeface(int style) {
        paint.setTypeface(Typeface.defaultFromStyle(style));
        rebuild();
    }

    /**
     * With auto scroll on, the view glides to each new line; off, it jumps there.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    private void updateCurrentLine() {
        int time = currentTime + timeOffset;
        int line = -1;
        while (line + 1 < lines.size() && lines.get(line + 1).time <= time) {
            line++;
        }
        if (line != currentLine) {
            currentLine = line;
            invalidate();
            scrollToCurrentLine(autoScroll);
        }
    }

    /**
     * Lays the lines out again for the present width, size, typeface and alignment.
     */
    private void rebuild() {
        layouts.clear();
        lineTops.clear();
        messageLayout = null;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && message != null) {
            messageLayout = StaticLayout.Builder.obtain(message, 0, message.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        }
        if (width > 0) {
            int top = 0;
            for (Line line : lines) {
                StaticLayout layout = StaticLayout.Builder.obtain(line.text, 0, line.text.length(), paint, width)
                        .setAlignment(alignment).build();
                layouts.add(layout);
                lineTops.add(top);
                top += layout.getHeight() + lineSpacing;
            }
        }
        scrollToCurrentLine(false);
        invalidate();
    }

    /**
     * Scrolls so that the middle of the current line (the first line before it starts) is in the
     * middle of the view.
     */
    private void scrollToCurrentLine(boolean animate) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (layouts.isEmpty()) {
            scrollTo(0, 0);
            return;
        }
        int line = Math.max(currentLine, 0);
        int target = lineTops.get(line) + layouts.get(line).getHeight() / 2 - (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        if (!animate) {
            scrollTo(0, target);
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), target);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(animation -> scrollTo(0, (int) animation.getAnimatedValue()));
        scrollAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuild();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (messageLayout != null) {
            messageLayout.getPaint().setColor(messagePlaceholder ? NORMAL_COLOR : currentColor);
            canvas.save();
            canvas.translate(getPaddingLeft(), getScrollY() + (getHeight() - messageLayout.getHeight()) / 2f);
            messageLayout.draw(canvas);
            canvas.restore();
        }
        for (int i = 0; i < layouts.size(); i++) {
            StaticLayout layout = layouts.get(i);
            layout.getPaint().setColor(i == currentLine ? currentColor : NORMAL_COLOR);
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + lineTops.get(i));
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
