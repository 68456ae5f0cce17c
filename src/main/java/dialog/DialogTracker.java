package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import util.MainThreadExecutor;

/**
 * Keeps the confirm, list and waiting dialogs that are open, so that a screen can close them
 * when the work they stand for is done. A dialog leaves the tracker when it is dismissed.
 */
public final class DialogTracker {

    private static final List<Entry> entries = new ArrayList<>();

    private static class Entry {
        final Activity activity;
        final Object key;
        final Dialog dialog;

        Entry(Activity activity, Object key, Dialog dialog) {
            this.activity = activity;
            this.key = key;
            this.dialog = dialog;
        }
    }

    private DialogTracker() {
    }

    /**
     * Tracks a dialog shown over the activity for key (its builder) until it is dismissed; the
     * dialog's own dismiss listener (may be null) then runs. Main thread only.
     */
    public static void register(Activity activity, Object key, Dialog dialog, DialogInterface.OnDismissListener onDismiss) {
        Entry entry = new Entry(activity, key, dialog);
        entries.add(entry);
        dialog.setOnDismissListener(d -> {
            entries.remove(entry);
            if (onDismiss != null) {
                onDismiss.onDismiss(d);
            }
        });
    }

    /**
     * Closes every tracked dialog. From the main thread they close at once; from another thread
     * the closing is posted to the main thread.
     */
    public static void reset() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissDialog(null, null);
        } else {
            MainThreadExecutor.getInstance().post(() -> dismissDialog(null, null));
        }
    }

    /**
     * Closes the dialogs open over the activity, as when it is destroyed.
     */
    public static void unregister(Activity activity) {
        dismissDialog(activity, null);
    }

    /**
     * Closes the dialog shown over the activity (null: over any) for the builder (null: for any);
     * others stay open.
     */
    public static void dismissDialog(Activity activity, Object builder) {
        for (Entry entry : new ArrayList<>(entries)) {
            if ((activity == null || entry.activity == activity) && (builder == null || entry.key == builder)) {
                entry.dialog.dismiss();
            }
        }
    }
}
