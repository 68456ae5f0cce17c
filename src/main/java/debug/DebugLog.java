package debug;

import common.Logger;

/**
 * The debug flag and the error log.
 */
public class DebugLog {

    /**
     * True when the program's debug diagnostics are on (Logger.DEBUG).
     */
    public static boolean isDebug() {
        return Logger.DEBUG;
    }

    /**
     * Logs an error with its stack trace.
     */
    public static void error(String tag, Exception e) {
        Logger.error(tag, e);
    }
}
