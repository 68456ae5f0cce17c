/*
 * Gives a reader with no lines, so LyricSniffer.sniff returns state 3.
 */
package app.source;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * A lyric with no text.
 */
public class EmptyLyricSource extends LyricSource {

    @Override
    public BufferedReader openReader() {
        return new BufferedReader(new StringReader(""));
    }
}
