package app.util;

import android.app.Activity;
import android.content.Context;

import appwall.AppWallManager;
import dialog.ConfirmDialog;
import free.download.mp3.audio.music.R;
import gift.GiftMigration;

/**
 * The app's start-up steps and the gates before screens and actions. The gates are where the ad
 * service shows its interstitials; this build has no ad service, so they show nothing and let the
 * action through.
 */
public class AppStartupUtil {

    /**
     * Sets up the gift wall library.
     */
    public static void initialize(Context context) {
        AppWallManager.getInstance().init();
    }

    /**
     * Moves the gift wall data of older versions into the gift store, once.
     */
    public static void prepare(Context context) {
        GiftMigration.migrate(context, AppWallManager.getInstance().getConfig());
    }

    /**
     * A screen was opened (first is true when it is the first screen of its kind); no ad is shown.
     */
    public static void recordVisit(Activity activity, boolean first) {
    }

    /**
     * A page of the shortcut screen was opened; no ad is shown.
     */
    public static void setPageOpened(boolean opened) {
    }

    /**
     * Runs the action at once, as no ad is shown before it.
     */
    public static void checkThen(Activity activity, boolean first, Runnable action) {
        action.run();
    }

    /**
     * Asks the user to confirm quitting; the action runs on OK.
     */
    public static void confirm(Activity activity, Runnable action) {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(activity);
        builder.message = activity.getString(R.string.quit_confirm);
        builder.positiveText = activity.getString(R.string.quit);
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            action.run();
        };
        ConfirmDialog.show(activity, builder);
    }
}
