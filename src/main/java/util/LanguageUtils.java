package util;

import java.util.Locale;

/**
 * The language the program formats text in.
 */
public class LanguageUtils {

    /**
     * The current default locale, for formatting dates and numbers for the user.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
