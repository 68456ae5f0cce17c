package app.sniffer;

import com.prisario.music.model.lrc.view.LyricView;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.LyricResult;
import app.source.LyricSource;
import app.util.IoUtils;

/**
 * Reads an LRC lyric: each line starts with one or more time tags such as [01:05.20] followed by
 * its text. Lines without a time tag ([ar:], [ti:] and plain text) are skipped, and so is a byte
 * order mark.
 */
public class LyricSniffer {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    /**
     * State 1 with the timed lines in time order; 3 when the source has no timed line; 2 when it
     * cannot be read.
     */
    public SniffResult sniff(LyricSource source) {
        BufferedReader reader = null;
        try {
            reader = source.openReader();
            List<LyricView.Line> lines = new ArrayList<>();
            List<Integer> times = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                Matcher matcher = TIME_TAG.matcher(line);
                int end = 0;
                times.clear();
                while (matcher.find(end) && matcher.start() == end) {
                    times.add(toMillis(matcher));
                    end = matcher.end();
                }
                String text = line.substring(end).trim();
                for (int time : times) {
                    lines.add(new LyricView.Line(time, text));
                }
            }
            if (lines.isEmpty()) {
                return new SniffResult(LyricResult.STATE_NOT_FOUND, null);
            }
            Collections.sort(lines, (a, b) -> Integer.compare(a.getTime(), b.getTime()));
            return new SniffResult(LyricResult.STATE_LOADED, lines);
        } catch (IOException e) {
            return new SniffResult(LyricResult.STATE_FAILED, null);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * A time tag in milliseconds; a fraction of one or two digits is in tenths or hundredths.
     */
    private static int toMillis(Matcher matcher) {
        int millis = (Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2))) * 1000;
        String fraction = matcher.group(3);
        if (fraction != null) {
            int value = Integer.parseInt(fraction);
            millis += fraction.length() == 1 ? value * 100 : fraction.length() == 2 ? value * 10 : value;
        }
        return millis;
    }
}
