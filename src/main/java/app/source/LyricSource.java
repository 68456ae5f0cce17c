package app.source;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Where the text of a lyric is read from.
 */
public abstract class LyricSource {

    /**
     * A new reader over the whole lyric text; the caller closes it.
     */
    public abstract BufferedReader openReader() throws IOException;
}
