package store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import common.AppContext;

/**
 * The settings of the gift wall (update intervals, last update, gift version), kept in the
 * "gift_store" preferences of the app.
 */
public class GiftStore {

    private static GiftStore instance;

    private final SharedPreferences preferences;

    private GiftStore(Context context) {
        preferences = context.getSharedPreferences("gift_store", Context.MODE_PRIVATE);
    }

    /**
     * True once the app is set up, so that getInstance can reach its preferences.
     */
    public static boolean isEnabled() {
        return AppContext.getInstance().getApplication() != null;
    }

    public static synchronized GiftStore getInstance() {
        if (instance == null) {
            instance = new GiftStore(AppContext.getInstance().getApplication());
        }
        return instance;
    }

    /**
     * Stores each entry under its key. Long, Integer, Boolean and String values are kept as such;
     * a null value removes the key and other types are stored as their text.
     */
    public void updateSettings(Map<String, Object> settings) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(entry.getKey());
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.apply();
    }
}
