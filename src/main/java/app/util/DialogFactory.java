package app.util;

import android.app.Activity;

import dialog.ConfirmDialog;
import dialog.ListDialog;

/**
 * The builders of the app's dialogs; ConfirmDialog and ListDialog show them over the activity in
 * the current theme.
 */
public class DialogFactory {

    public static ConfirmDialog.ConfirmDialogBuilder createConfirmBuilder(Activity activity) {
        return new ConfirmDialog.ConfirmDialogBuilder();
    }

    public static ListDialog.ListDialogBuilder createListDialogBuilder(Activity activity) {
        return new ListDialog.ListDialogBuilder();
    }
}
