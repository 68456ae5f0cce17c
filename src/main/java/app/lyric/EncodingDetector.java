/*
 * Detects a file's charset with UniversalDetector. It returns "UTF-8" when the file cannot be read
 * or no charset is found, and prints errors instead of throwing.
 */
package app.lyric;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.FileInputStream;
import java.io.InputStream;

public class EncodingDetector {
    public static String detectCharset(String path) {
        try (InputStream in = new FileInputStream(path)) {
            String charset = UniversalDetector.detectCharset(in);
            if (charset != null) {
                return charset;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }
}
