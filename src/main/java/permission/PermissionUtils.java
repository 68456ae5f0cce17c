package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dialog.ConfirmDialog;

/**
 * Runtime permissions through ActivityCompat. The answer to a request comes back to the activity's
 * onRequestPermissionsResult, which BaseActivity hands to onPermissionsChanged.
 */
public class PermissionUtils {

    /**
     * True when every permission is granted (also for none).
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the request's permissions. When the user refused one of them before and
     * the request has a dialog, the dialog explains the request first: OK asks, Cancel asks nothing.
     */
    public static void requestPermission(PermissionRequest request) {
        Activity activity = request.activity;
        boolean explain = false;
        for (String permission : request.permissions) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (request.dialog == null || !explain) {
            ActivityCompat.requestPermissions(activity, request.permissions, request.requestCode);
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder dialog = request.dialog;
        dialog.positiveText = activity.getString(android.R.string.ok);
        dialog.negativeText = activity.getString(android.R.string.cancel);
        dialog.positiveListener = (d, which) -> {
            d.dismiss();
            ActivityCompat.requestPermissions(activity, request.permissions, request.requestCode);
        };
        ConfirmDialog.show(activity, dialog);
    }
}
