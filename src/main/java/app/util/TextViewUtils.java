package app.util;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text view helpers.
 */
public class TextViewUtils {

    /**
     * Makes a row's title and subtitle scroll sideways, without end, when their text is longer
     * than the line.
     */
    public static void enableMarquee(TextView title, TextView subtitle) {
        for (TextView view : new TextView[]{title, subtitle}) {
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            view.setMarqueeRepeatLimit(-1);
            view.setSelected(true);
        }
    }
}
