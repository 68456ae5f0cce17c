package utils;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.util.Objects;

/**
 * Number parsing that never throws, and small null-safe text and object checks.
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

    /**
     * Parses an int in the given radix. Up to 32 bits are taken as unsigned, so an ARGB colour
     * written as "fffdcc2f" in radix 16 gives 0xfffdcc2f. A null, blank or unparsable text gives the
     * fallback.
     */
    public static int parseIntRadix(String text, int radix, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return (int) Long.parseLong(text.trim(), radix);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The length of a text; null gives 0.
     */
    public static int getLength(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * True when the text is null or has no characters.
     */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not.
     */
    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Whether both are the same track, by id; a null is the same only as another null.
     */
    public static boolean isSameMusic(Music a, Music b) {
        return a == null ? b == null : b != null && a.getId() == b.getId();
    }
}
