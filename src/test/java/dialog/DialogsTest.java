/*
 * Opens the app's dialogs on a BaseActivity and inspects them through Robolectric's ShadowDialog,
 * which returns the latest dialog shown. ConfirmDialog and ListDialog are opened from builders,
 * and the waiting dialog from ProgressDialogHelper. All are closed through DialogTracker:
 * dismissDialog closes the dialog opened from one builder, and reset closes them all. The tests
 * show that the positive button and list items report clicks without closing their dialog, so
 * closing is left to the caller or the tracker.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.DialogFactory;
import free.download.mp3.audio.music.R;
import progress.ProgressDialogHelper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A concrete subclass is needed to build a BaseActivity; this one shows the main layout.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_main;
        }
    }

    /**
     * setup() builds the activity and brings it to the resumed state, once for each test method.
     */
    private final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

    @Test
    public void confirmDialogCallsItsListenerAndClosesOnlyWhenTold() {
        List<Integer> clicks = new ArrayList<>();
        ConfirmDialog.ConfirmDialogBuilder builder = DialogFactory.createConfirmBuilder(screen);
        builder.title = "Delete";
        builder.message = "Delete 2 songs?";
        builder.positiveText = "OK";
        builder.negativeText = "Cancel";
        builder.positiveListener = (dialog, which) -> clicks.add(which);
        ConfirmDialog.show(screen, builder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delete 2 songs?", ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());

        // The listener decides when to close, e.g. to keep the dialog open on a wrong input.
        dialog.findViewById(R.id.confirm_dialog_positive).performClick();
        // The click passes BUTTON_POSITIVE as which to the listener.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicks);
        assertTrue(dialog.isShowing());

        // Closing one builder's dialog leaves a dialog opened after it.
        ConfirmDialog.ConfirmDialogBuilder next = DialogFactory.createConfirmBuilder(screen);
        next.message = "Save as";
        next.negativeText = "Cancel";
        ConfirmDialog.show(screen, next);
        Dialog nextDialog = ShadowDialog.getLatestDialog();
        // dismissDialog finds the dialog through the builder that opened it, so only the first
        // dialog closes.
        DialogTracker.dismissDialog(screen, builder);
        assertFalse(dialog.isShowing());
        assertTrue(nextDialog.isShowing());
        nextDialog.findViewById(R.id.confirm_dialog_negative).performClick();
        // No negative listener was set, and the Cancel button still closes its dialog.
        assertFalse(nextDialog.isShowing());
    }

    @Test
    public void listDialogMarksTheSelectedItemAndPassesTheClick() {
        List<Integer> clicks = new ArrayList<>();
        ListDialog.ListDialogBuilder builder = DialogFactory.createListDialogBuilder(screen);
        builder.title = "After the timer";
        builder.items = Arrays.asList("Stop playing", "Exit the player");
        builder.selectedIndex = 1;
        builder.onItemClickListener = (parent, view, position, id) -> {
            // The item listener calls reset itself, and that call is what closes the dialog below.
            DialogTracker.reset();
            clicks.add(position);
        };
        ListDialog.show(screen, builder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_dialog_list);
        // Robolectric does not lay out a ListView's rows by itself; populateItems creates them
        // from the adapter so they can be checked.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // Only the row at selectedIndex 1 shows the icon.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.popup_item_icon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.popup_item_icon).getVisibility());

        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList(0), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void waitingDialogClosesOnlyThroughTheTrackerEvenFromAWorker() throws Exception {
        ProgressDialogHelper.show(screen, "Please wait");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back does not close the waiting dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // A reset from another thread does not close the dialog at once. It closes only after the
        // main looper runs, so the close is posted to the main thread.
        Thread worker = new Thread(DialogTracker::reset);
        worker.start();
        worker.join();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
