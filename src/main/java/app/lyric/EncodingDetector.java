package app.lyric;

import g8.a_2;
import g8.c_2;
import g8.e_2;
import g8.f_2;
import g8.g_2;

import java.net.URL;
import java.nio.charset.Charset;

public class EncodingDetector {
    /**
     * One instance is shared by all calls; the static block below sets it up once, in this order.
     */
    private static final c_2 charsetDetector = c_2.c();

    static {
        charsetDetector.b(g_2.b());
        charsetDetector.b(e_2.c());
        charsetDetector.b(new f_2(false));
        charsetDetector.b(a_2.b());
    }

    public static String detectCharset(String path) {
        try {
            URL url = new URL("file://" + path);
            Charset charset = charsetDetector.l(url);
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }
}
