package app.shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Whether the launcher can take shortcuts from the app.
 */
public class ShortcutSupport {

    /**
     * True when the launcher lets the app pin shortcuts to the home screen.
     */
    public static boolean isSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
