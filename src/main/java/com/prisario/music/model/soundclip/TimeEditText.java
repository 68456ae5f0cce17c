package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A field for a time written mm:ss.S (minutes, seconds and tenths). The input is committed when
 * the keyboard's action key is pressed or the field loses focus: it is read, kept between the
 * minimum and maximum time, written back in mm:ss.S and reported to the listener.
 */
public class TimeEditText extends AppCompatEditText {

    public interface OnInputTimeChangedListener {
        /**
         * time is the text as typed; milliSeconds is the time it gives, within the bounds.
         */
        void onInputTimeChanged(TimeEditText timeEdit, String time, int milliSeconds);
    }

    /**
     * Optional minutes, seconds and an optional fraction of a second (up to milliseconds):
     * "1:05.4", "01:05", "65.4".
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("(?:(\\d{1,6}):)?(\\d{1,9})(?:\\.(\\d{0,3}))?");

    private int minTime;
    private int maxTime = Integer.MAX_VALUE;
    private OnInputTimeChangedListener listener;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // "Next" moves the focus on, which commits through the focus change.
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_NEXT) {
                commitInput();
            }
            return false;
        });
    }

    /**
     * Writes a time as mm:ss.S, the tenths cut, not rounded: 65432 gives "01:05.4".
     */
    public static String format(int milliSeconds) {
        return String.format(Locale.US, "%02d:%02d.%d", milliSeconds / 60000, milliSeconds / 1000 % 60, milliSeconds / 100 % 10);
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * Reads the field and reports it. Text that is not a time gives the minimum time; a time
     * outside the bounds gives the nearer bound. Unless the field is empty, it then shows the
     * time used.
     */
    public void commitInput() {
        String text = getText() == null ? "" : getText().toString().trim();
        int time = Math.max(minTime, Math.min(maxTime, parse(text)));
        if (!text.isEmpty()) {
            setText(format(time));
        }
        if (listener != null) {
            listener.onInputTimeChanged(this, text, time);
        }
    }

    /**
     * Milliseconds written in text, or Integer.MIN_VALUE if it is not a time.
     */
    private static int parse(String text) {
        Matcher matcher = TIME_PATTERN.matcher(text);
        if (!matcher.matches()) {
            return Integer.MIN_VALUE;
        }
        long minutes = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
        long seconds = Long.parseLong(matcher.group(2));
        String fraction = matcher.group(3) == null ? "" : matcher.group(3);
        long milliSeconds = fraction.isEmpty() ? 0 : Math.round(Double.parseDouble("0." + fraction) * 1000);
        return (int) Math.min(Integer.MAX_VALUE, minutes * 60000 + seconds * 1000 + milliSeconds);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            commitInput();
        }
    }
}
