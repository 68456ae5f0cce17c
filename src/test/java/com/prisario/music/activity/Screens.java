package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.MusicPreferences;
import free.download.mp3.audio.music.R;

/**
 * The user's side of the screens in a test: starts the main screen as the launcher does, opens the screens that
 * the program starts, lets their work finish, and finds and taps what they show. close() ends every screen, so
 * that nothing of theirs hears the next test.
 */
public class Screens {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Forgets the earlier test, fills the MediaStore with the tracks and starts the main screen without the
     * first-start guide.
     */
    public MainActivity start(String... tracks) throws Exception {
        Host.fillMediaStore(tracks);
        MusicPreferences.getInstance().setGuide(0, false);
        return launch();
    }

    /**
     * Starts the main screen and the services it asks for.
     */
    public MainActivity launch() throws Exception {
        MainActivity activity = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(
                RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.runServices();
        frames(activity);
        return activity;
    }

    /**
     * Opens the screen of an intent that the program started, which must be there and be the type's.
     */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /**
     * The life cycle of an opened screen.
     */
    public ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> screen : opened) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        throw new AssertionError("Not opened: " + activity);
    }

    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
    }

    /**
     * Opens the settings from the drawer of the main screen.
     */
    public SettingActivity settings(MainActivity activity) throws Exception {
        activity.findViewById(R.id.slidingmenu_setting).performClick();
        SettingActivity settings = open(SettingActivity.class, shadowOf(activity).getNextStartedActivity());
        frames(settings);
        return settings;
    }

    /**
     * Plays the song of the main screen's list and opens the now-playing screen from the mini player.
     */
    public MusicPlayActivity nowPlaying(MainActivity activity, String title) throws Exception {
        row(activity, title).performClick();
        Host.runServices();
        frames(activity);
        pageInView((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_control_pager)).getChildAt(0)).performClick();
        MusicPlayActivity play = open(MusicPlayActivity.class, shadowOf(activity).getNextStartedActivity());
        frames(play);
        return play;
    }

    /**
     * Lets the background work finish and draws frames for half a second, so that lists fill and animations end.
     */
    public static void frames(Activity activity) throws Exception {
        Host.settle();
        Host.settle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
        Host.settle();
    }

    /**
     * Draws frames until the condition holds, five seconds at most, while the work of other threads (Glide's,
     * the program's pools) comes in; then asserts it.
     */
    public static void waitFor(Activity activity, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            frames(activity);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The texts of the shown views with the id, top to bottom.
     */
    public static List<String> rows(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(activity.getWindow().getDecorView())) {
            if (view.getId() == id && view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The list row on screen whose title is the text.
     */
    public static View row(Activity activity, String title) {
        for (View view : shown(activity.getWindow().getDecorView())) {
            if (view.getId() == R.id.music_item_title && title.equals(((TextView) view).getText().toString())) {
                View row = view;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * The page of a pager that is in view.
     */
    public static View pageInView(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("No page in view");
    }

    /**
     * Taps the shown text under the root, through its nearest clickable parent or as an item of its list.
     */
    public static void click(View root, String text) {
        for (View view : shown(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                View target = view;
                while (!target.isClickable() && !(target.getParent() instanceof AdapterView)) {
                    target = (View) target.getParent();
                }
                if (target.isClickable()) {
                    target.performClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No " + text);
    }

    /**
     * Taps the button that opens a menu, then the menu's entry.
     */
    public static void menu(Activity activity, View button, String entry) throws Exception {
        button.performClick();
        frames(activity);
        click(dialogView(), entry);
        frames(activity);
    }

    /**
     * The window of the dialog shown last.
     */
    public static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    public static EditText editText(View root) {
        for (View view : shown(root)) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        throw new AssertionError("No input");
    }

    /**
     * The screen's fragment of the type.
     */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /**
     * The shown views under the root, the root first.
     */
    public static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }
}
