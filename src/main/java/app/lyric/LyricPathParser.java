package app.lyric;

/**
 * Reads values stored in a lyric path.
 */
public class LyricPathParser {

    /**
     * The number written in path from index offset to its end, such as the time of a "NONE<millis>"
     * mark; 0 when there is none.
     */
    public static long parseLong(String path, int offset) {
        try {
            return Long.parseLong(path.substring(offset));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
