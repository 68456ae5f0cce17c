/*
 * Shows two dialog fragments over a minimal BaseActivity and checks the window each gets: dim
 * amount, size, background drawable, and the theme colours applied to its views. TipDialog
 * exercises ThemedBaseFragment's sizing hook, including a resize on rotation. Menu exercises
 * MenuDialogFragment's frame and its registration with PlayerController.
 */
package app.theme.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.theme.DrawableWrapper;
import free.download.mp3.audio.music.R;
import player.PlayerController;
import theme.Theme;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemedDialogsTest {

    /**
     * A host activity that only supplies the main layout to BaseActivity.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_main;
        }
    }

    public static class TipDialog extends ThemedBaseFragment {
        TextView title;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The activity and landscape fields used here are inherited from ThemedBaseFragment.
            title = new TextView(activity);
            title.setTag("dialogTitle");
            return title;
        }

        @Override
        protected int computeHeight(Configuration configuration) {
            // Gives 400 in portrait and 200 in landscape, so the asserted height shows which
            // branch the base class took.
            return landscape ? 200 : 400;
        }
    }

    public static class Menu extends MenuDialogFragment {
        @Override
        protected List<MenuItem> getMenuItems() {
            // One item is enough for the menu frame to be built.
            return Collections.singletonList(MenuItem.create(R.string.app_name, R.drawable.vector_album));
        }

        @Override
        protected void onMenuItemClick(MenuItem item) {
        }
    }

    /**
     * Builds and starts a host, shows the dialog, then idles the main looper so the show
     * transaction and any posted window setup run before the attributes are read.
     */
    private static WindowManager.LayoutParams show(DialogFragment dialog) {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        dialog.show(screen.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getAttributes();
    }

    /**
     * The window background is a RoundedBackground; the tests check the drawable it wraps.
     */
    private static Drawable windowBackground(DialogFragment dialog) {
        BaseDialogFragment.RoundedBackground background = (BaseDialogFragment.RoundedBackground)
                shadowOf(dialog.getDialog().getWindow()).getBackgroundDrawable();
        return background.getWrappedDrawable();
    }

    @Test
    public void themedBaseDialogShowsSizedDimmedOnPopupBackgroundAndThemed() {
        TipDialog dialog = new TipDialog();
        WindowManager.LayoutParams attributes = show(dialog);
        Theme theme = ThemeManager.getInstance().getTheme();
        assertEquals(0.5f, attributes.dimAmount, 0f);
        assertEquals(400, attributes.height);
        int shortSide = Math.min(dialog.getResources().getDisplayMetrics().widthPixels,
                dialog.getResources().getDisplayMetrics().heightPixels);
        // The width is 90 percent of the screen's shorter side, cut to an int: a 480 pixel side
        // gives 432.
        assertEquals((int) (shortSide * 0.9f), attributes.width);
        assertEquals(((ColorDrawable) theme.getPopupDrawable()).getColor(),
                ((ColorDrawable) windowBackground(dialog)).getColor());
        // The theme's dialog title colour reaches the view that onCreateView returned.
        assertEquals(theme.getDialogTitleColor(), dialog.title.getCurrentTextColor());

        // A turn to landscape sizes the window again from the hook.
        Configuration landscape = new Configuration(dialog.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling the hook directly, without recreating the activity, must resize the open window.
        dialog.onConfigurationChanged(landscape);
        assertEquals(200, dialog.getDialog().getWindow().getAttributes().height);
    }

    @Test
    public void menuDialogShowsInBaseFrameDimmedOnDialogBackgroundAndThemed() {
        Menu menu = new Menu();
        WindowManager.LayoutParams attributes = show(menu);
        Theme theme = ThemeManager.getInstance().getTheme();
        // The menu dims more than the plain dialog and keeps a content height.
        assertEquals(0.8f, attributes.dimAmount, 0f);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, attributes.height);
        assertTrue(windowBackground(menu) instanceof DrawableWrapper);
        // The menu view sits as the first child of the fragment's root view, the base frame.
        assertSame(menu.menuView, ((ViewGroup) menu.getView()).getChildAt(0));
        assertEquals(theme.getTextColor(), menu.titleView.getCurrentTextColor());
        // While it is shown, the menu is among PlayerController's listeners.
        assertTrue(PlayerController.getInstance().getListeners().contains(menu));
    }
}
