/*
 * Robolectric tests for two popup menus shown over a real activity's content view: AlbumSortMenu,
 * which uses a popup window, and SheetMenu, a small ThemedActivityDialog subclass shown as a
 * dialog. Each test shows its menu at the anchor and finds rows by their displayed title with row.
 * It checks header and icon state with iconShown, then clicks a row and checks that the menu
 * closed and the click took effect.
 */
package popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import app.theme.dialog.ThemedActivityDialog;
import app.util.MusicPreferences;
import free.download.mp3.audio.music.R;
import menu.AlbumSortMenu;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    /**
     * A minimal BaseActivity that inflates activity_main, so the tests have a real activity and
     * content view to anchor menus to.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_main;
        }
    }

    /**
     * Offers three items (a title, a plain item and an expandable item) and records each clicked
     * item's title id in click order.
     */
    static class SheetMenu extends ThemedActivityDialog {
        final List<Integer> clicked = new ArrayList<>();

        SheetMenu(BaseActivity activity) {
            super(activity, false);
        }

        @Override
        protected List<PopupItem> createMenuItems() {
            return Arrays.asList(PopupItem.createTitle(R.string.sort_by), PopupItem.create(R.string.sort_year),
                    PopupItem.createExpandable(R.string.sort_album));
        }

        @Override
        protected void onItemClick(PopupItem item) {
            // Dismissing here is what the second test relies on when it expects the dialog to be
            // gone after the click.
            dismiss();
            clicked.add(item.getTitleId());
        }
    }

    /**
     * Field initializers run in order, so the activity is fully set up before anchor looks up its
     * content view; each test gets a fresh activity.
     */
    private final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
    private final View anchor = screen.findViewById(android.R.id.content);

    /**
     * The row of the menu view with the title, or null.
     */
    private static View row(View menuView, String title) {
        // Precondition: every direct child of menuView is a row containing a popup_item_title
        // view; a child without one would throw here.
        ViewGroup group = (ViewGroup) menuView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            TextView titleView = row.findViewById(R.id.popup_item_title);
            if (title.equals(titleView.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static boolean iconShown(View row) {
        return row.findViewById(R.id.popup_item_icon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sortMenuShowsItsItemsAndAppliesTheClickedOne() {
        MusicPreferences.getInstance().setAlbumSortStyle("artist");
        AlbumSortMenu menu = new AlbumSortMenu(screen);
        menu.show(anchor);
        // Runs the tasks posted to the main looper, so anything show(anchor) posted has run before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.popupWindow.isShowing());
        View menuView = menu.popupWindow.getContentView();

        // AlbumSortMenu yields eight rows, the "Sort by" header among them.
        assertEquals(8, ((ViewGroup) menuView).getChildCount());
        View header = row(menuView, "Sort by");
        assertFalse(header.isClickable());
        // With the stored style "artist", only the matching row shows its icon.
        assertTrue(iconShown(row(menuView, "Artist")));
        assertFalse(iconShown(row(menuView, "Year")));

        // Clicking a row must both close the popup and store the matching style string.
        row(menuView, "Year").performClick();
        assertFalse(menu.popupWindow.isShowing());
        assertEquals("year", MusicPreferences.getInstance().getAlbumSortStyle());
    }

    @Test
    public void activityDialogShowsItsItemsOverTheAnchorAndPassesTheClick() {
        SheetMenu menu = new SheetMenu(screen);
        menu.show(anchor);
        // SheetMenu shows a Dialog, so the test reaches it through Robolectric's record of the
        // latest dialog rather than through the menu.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(anchor, menu.anchorView);
        // The menu's own view is the first child of the dialog's content frame.
        View menuView = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(3, ((ViewGroup) menuView).getChildCount());
        assertNotNull(row(menuView, "Sort by"));
        assertFalse(iconShown(row(menuView, "Year")));
        // The expandable item shows an icon and the plain one does not.
        assertTrue(iconShown(row(menuView, "Album")));

        row(menuView, "Album").performClick();
        // Exactly one click was delivered, carrying the Album item's title id.
        assertEquals(Arrays.asList(R.string.sort_album), menu.clicked);
        assertFalse(dialog.isShowing());
    }
}
