package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.util.DialogFactory;
import dialog.ConfirmDialog;

/**
 * The permission to draw over other apps, which the user grants on a page of the system settings.
 */
public class OverlayPermissionUtils {

    /**
     * Told whether the permission is granted once the user is back from the settings.
     */
    public interface Callback {
        void onResult(boolean granted);
    }

    /**
     * The request code of the settings page opened last and not reported yet; -1 for none.
     */
    private static int pendingRequestCode = -1;

    /**
     * True when the app may draw over other apps; always true before Android 6.0.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Shows the tip in a confirm dialog whose OK opens the system's overlay permission page for the
     * app with startActivityForResult(requestCode); checkRequestResult reports the answer.
     */
    public static void requestPermission(Activity activity, String tip, int requestCode) {
        ConfirmDialog.ConfirmDialogBuilder dialog = DialogFactory.createConfirmBuilder(activity);
        dialog.message = tip;
        dialog.positiveText = activity.getString(android.R.string.ok);
        dialog.negativeText = activity.getString(android.R.string.cancel);
        dialog.positiveListener = (d, which) -> {
            d.dismiss();
            pendingRequestCode = requestCode;
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        };
        ConfirmDialog.show(activity, dialog);
    }

    /**
     * When the settings page was opened for the request code and not reported yet, tells the
     * callback whether the permission is granted now; otherwise does nothing.
     */
    public static void checkRequestResult(Activity activity, int requestCode, Callback callback) {
        if (pendingRequestCode == requestCode) {
            pendingRequestCode = -1;
            callback.onResult(canDrawOverlays(activity));
        }
    }
}
