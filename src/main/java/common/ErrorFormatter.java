package common;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Failures as text for the log.
 */
public class ErrorFormatter {

    /**
     * The failure with the root causes that Glide collected, one a line; "unknown error" for null.
     */
    public static String format(GlideException e) {
        if (e == null) {
            return "unknown error";
        }
        StringBuilder text = new StringBuilder(e.getMessage());
        for (Throwable cause : e.getRootCauses()) {
            text.append('\n').append(cause);
        }
        return text.toString();
    }
}
