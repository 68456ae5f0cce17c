package app.source;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import app.lyric.EncodingDetector;

/**
 * A lyric file, read in the charset detected from its bytes (UTF-8 when none is found).
 */
public class FileLyricSource extends LyricSource {

    private final String path;

    public FileLyricSource(String path) {
        this.path = path;
    }

    @Override
    public BufferedReader openReader() throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(path), EncodingDetector.detectCharset(path)));
    }
}
