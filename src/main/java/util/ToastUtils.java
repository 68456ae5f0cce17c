package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages on screen. Safe to call from any thread: the toast is always posted to the main
 * thread and shown with the application context.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Shows a string resource for the short duration.
     */
    public static void show(Context context, int resId) {
        showWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a text for the short duration.
     */
    public static void show(Context context, String text) {
        post(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a string resource for the given duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
     */
    public static void showWithDuration(Context context, int resId, int duration) {
        post(context, context.getString(resId), duration);
    }

    private static void post(Context context, final String text, final int duration) {
        final Context appContext = context.getApplicationContext();
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, duration).show();
            }
        });
    }
}
