package progress;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import free.download.mp3.audio.music.R;

import dialog.DialogTracker;
import dialog.ConfirmDialog;

/**
 * The waiting dialog shown while a screen's work runs.
 */
public class ProgressDialogHelper {

    /**
     * Shows a spinner with the message over the activity. The user cannot close it:
     * DialogTracker.reset does when the work is done.
     */
    public static void show(Activity activity, String message) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_progress_dialog, null);
        ((TextView) view.findViewById(R.id.progress_dialog_message)).setText(message);
        Dialog dialog = ConfirmDialog.createDialog(activity, view);
        dialog.setCancelable(false);
        DialogTracker.register(activity, dialog, dialog, null);
        dialog.show();
    }
}
