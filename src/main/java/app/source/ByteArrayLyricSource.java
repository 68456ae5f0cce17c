/*
 * Serves a lyric held in memory to LyricSniffer, decoding the bytes with the named charset.
 */
package app.source;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A lyric held in memory as bytes in the given charset.
 */
public class ByteArrayLyricSource extends LyricSource {

    private final byte[] bytes;
    private final String encoding;

    public ByteArrayLyricSource(byte[] bytes, String encoding) {
        this.bytes = bytes;
        this.encoding = encoding;
    }

    @Override
    public BufferedReader openReader() throws IOException {
        // Each call wraps the same bytes in a fresh stream, so the lyric can be read again; an
        // unknown charset name throws here.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), encoding));
    }
}
