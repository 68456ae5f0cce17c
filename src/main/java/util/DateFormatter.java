package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text.
 */
public class DateFormatter {

    /**
     * The time in milliseconds since 1970 written with the SimpleDateFormat pattern, e.g.
     * "2024-05-01 13:45" for "yyyy-MM-dd HH:mm", in the default time zone and locale.
     */
    public static String format(long timeMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }
}
