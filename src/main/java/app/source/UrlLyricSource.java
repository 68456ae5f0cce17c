package app.source;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A lyric read as UTF-8 text from a URL (file: or http:) each time a reader is opened.
 */
public class UrlLyricSource extends LyricSource {

    private final String url;

    public UrlLyricSource(String url) {
        this.url = url;
    }

    @Override
    public BufferedReader openReader() throws IOException {
        return new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8));
    }
}
