package common;

import android.util.Log;

/**
 * The program's log.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
