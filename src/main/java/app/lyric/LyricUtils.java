/*
 * Builds LyricResult objects from a network response, a file path or a byte array. Each wraps its
 * source and copies the sniffer's state and data into the result. createResult makes a sourceless
 * result for a failure code. readLyricText turns a result's source into display text with colored
 * timestamps.
 */
package app.lyric;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.FileUtils;
import app.util.IoUtils;
import common.Logger;

import app.net.LoadRequest;

import app.sniffer.LyricSniffer;
import app.sniffer.SniffResult;

import app.source.ByteArrayLyricSource;
import app.source.EmptyLyricSource;
import app.source.FileLyricSource;
import app.source.UrlLyricSource;

import app.model.LyricResult;

public class LyricUtils {

    public static LyricResult createResult(int code) {
        // The empty source and null data mark a result that carries only a state code.
        LyricResult result = new LyricResult(new EmptyLyricSource());
        result.setResult(code, null);
        return result;
    }

    public static CharSequence readLyricText(LyricResult result, int color) {
        BufferedReader reader = null;
        try {
            reader = result.getSource().openReader();
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A line longer than 512 characters keeps its first 512 and gains " ..."; each
                // line ends with a newline.
                if (line.length() > 512) {
                    line = line.substring(0, 512) + " ...";
                }
                sb.append(line).append("\n");
            }
            String text = sb.toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Colors timestamps such as [1:05] or [01:23.456]. The spans index into text, which is
            // the same string the builder holds.
            Pattern pattern = Pattern.compile("\\[\\d{1,3}:\\d{2}(\\.\\d{1,3})?]");
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                builder.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return builder;
        } catch (IOException e) {
            Logger.error("IOUtil", e);
            // A read error yields null rather than partial text, and the reader is still closed in
            // finally.
            return null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    public static LyricResult loadFromSource(LoadRequest<String> request) {
        if (TextUtils.isEmpty(request.data)) {
            // With no data, codes -1 and -2 mean the load failed; any other code means not found.
            int code = (request.code == -1 || request.code == -2) ? LyricResult.STATE_FAILED : LyricResult.STATE_NOT_FOUND;
            return createResult(code);
        }
        LyricResult result = new LyricResult(new UrlLyricSource(request.data));
        SniffResult sniffResult = new LyricSniffer().sniff(result.getSource());
        result.setResult(sniffResult.getState(), sniffResult.getData());
        return result;
    }

    public static LyricResult loadFromPath(String path) {
        // A missing file is reported as not found without sniffing.
        if (!FileUtils.exists(path)) {
            return createResult(LyricResult.STATE_NOT_FOUND);
        }
        LyricResult result = new LyricResult(new FileLyricSource(path));
        SniffResult sniffResult = new LyricSniffer().sniff(result.getSource());
        result.setResult(sniffResult.getState(), sniffResult.getData());
        return result;
    }

    public static LyricResult loadFromBytes(byte[] bytes, String encoding) {
        LyricResult result = new LyricResult(new ByteArrayLyricSource(bytes, encoding));
        SniffResult sniffResult = new LyricSniffer().sniff(result.getSource());
        result.setResult(sniffResult.getState(), sniffResult.getData());
        return result;
    }
}
