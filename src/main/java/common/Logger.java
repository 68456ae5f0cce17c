package common;

import android.util.Log;

/**
 * The program's log.
 */
public class Logger {

    /**
     * Turns on the extra diagnostics that callers guard with this flag; off in a release.
     */
    public static final boolean DEBUG = false;

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Logs an error with its stack trace.
     */
    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
