package lib;

import android.os.Build;

import java.util.Locale;

/**
 * Checks of the device's language and Android version.
 */
public class LocaleUtils {

    /**
     * True when the default language is Chinese (any region or script).
     */
    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * True from Android 6 (API 23), which has run-time permissions and the write-settings grant.
     */
    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True from Android 10 (API 29), which stops apps from opening a screen from the background,
     * so a lock screen cannot come up on its own when the screen turns off.
     */
    public static boolean isLockScreenRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
