package permission;

import android.app.Activity;

import dialog.ConfirmDialog;

/**
 * A runtime permission request of an activity: the permissions, the request code the answer comes
 * back with, and the dialog that explains the request when the user refused it before.
 */
public class PermissionRequest {

    final Activity activity;
    final int requestCode;
    final String[] permissions;
    final ConfirmDialog.ConfirmDialogBuilder dialog;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        dialog = builder.dialog;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private ConfirmDialog.ConfirmDialogBuilder dialog;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * The title and message of the explaining dialog; without one the request is made at once.
         */
        public Builder setDialog(ConfirmDialog.ConfirmDialogBuilder dialog) {
            this.dialog = dialog;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
