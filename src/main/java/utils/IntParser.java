package utils;

/**
 * Number parsing that never throws.
 */
public class IntParser {

    /**
     * Parses a decimal int; a null, blank or non-numeric text gives the fallback.
     */
    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
