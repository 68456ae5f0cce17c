package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that either scrolls sideways without end when it does not fit, or ends in an
 * ellipsis.
 */
public class MarqueeTextView extends AppCompatTextView {

    private boolean scrollable;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * True scrolls a text that is too long; false cuts it with an ellipsis at the end.
     */
    public void setHorizontalScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
    }

    /**
     * The marquee runs only in a focused text view, so a scrollable one counts as focused.
     */
    @Override
    public boolean isFocused() {
        return scrollable || super.isFocused();
    }
}
