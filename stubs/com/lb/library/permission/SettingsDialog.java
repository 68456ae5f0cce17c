package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dialog.ConfirmDialog;

/**
 * Stand-in for the maker's shared library class com.lb.library.permission.SettingsDialog (not served
 * by any registry): after a permission was refused for good, a confirm dialog whose OK opens the
 * app's page of the system settings with startActivityForResult(requestCode), so the activity's
 * onActivityResult can check the permission again.
 */
public class SettingsDialog {

    private final Activity activity;
    private final ConfirmDialog.ConfirmDialogBuilder dialog;
    private final int requestCode;

    private SettingsDialog(Builder builder) {
        activity = builder.activity;
        dialog = builder.dialog;
        requestCode = builder.requestCode;
    }

    /**
     * Shows the dialog with the builder's title and message and OK and Cancel buttons.
     */
    public void show() {
        dialog.positiveText = activity.getString(android.R.string.ok);
        dialog.negativeText = activity.getString(android.R.string.cancel);
        dialog.positiveListener = (d, which) -> {
            d.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        };
        ConfirmDialog.show(activity, dialog);
    }

    public static class Builder {
        private final Activity activity;
        private ConfirmDialog.ConfirmDialogBuilder dialog;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The title and message of the dialog.
         */
        public Builder setDialog(ConfirmDialog.ConfirmDialogBuilder dialog) {
            this.dialog = dialog;
            return this;
        }

        /**
         * The request code the return from the settings comes back with.
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
