package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory stash of objects under string keys, for handing objects to a dialog, fragment or
 * activity (and keeping them across its re-creation) without putting them in a Bundle. Nothing is
 * written to disk, so the stash is empty in a new process.
 */
public class ObjectStash {

    private static final Map<String, Object> OBJECTS = new HashMap<>();

    /**
     * Keeps the object under the key, replacing what was there.
     */
    public static synchronized void put(String key, Object value) {
        OBJECTS.put(key, value);
    }

    /**
     * The object kept under the key, or null if there is none. With remove true the stash forgets
     * it, so a second call gives null.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? OBJECTS.remove(key) : OBJECTS.get(key);
    }

    /**
     * The flags for a PendingIntent that updates an existing one: FLAG_UPDATE_CURRENT, plus
     * FLAG_IMMUTABLE from Android 6.
     */
    public static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
