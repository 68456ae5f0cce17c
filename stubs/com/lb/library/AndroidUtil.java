package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the maker's shared library class com.lb.library.AndroidUtil (not served by any registry):
 * the two screen helpers the program calls.
 */
public class AndroidUtil {

    /**
     * Opens the activity with a plain intent; from a context that is not an activity it opens in a new task.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the activity.
     */
    public static void end(Activity activity) {
        activity.finish();
    }
}
