package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.MusicPreferences;
import free.download.mp3.audio.music.R;

/**
 * The lock screen, the playing song's menu and the full-screen visualizer, reached as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingRoutesTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Closes the screens of the test, so that nothing of theirs hears the next test.
     */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void screenOffShowsTheLockScreenWhileItIsOnAndASongIsLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = start();
        main.findViewById(R.id.slidingmenu_setting).performClick();
        SettingActivity settings = started(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        ViewGroup list = settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.setting_item_title);
            if (title.getText().toString().equals(settings.getString(R.string.setting_lock_screen))) {
                list.getChildAt(i).performClick();
            }
        }
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());

        row(main, "Rain").performClick();
        Host.runServices();
        frames(main);
        screenOff();
        LockActivity lock = started(LockActivity.class, shadowOf(app).getNextStartedActivity());
        frames(lock);
        assertEquals("Rain", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());

        // The lock screen's own menu turns it off.
        lock.findViewById(R.id.lock_more).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        assertTrue(lock.isFinishing());
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void moreOnTheNowPlayingScreenOpensThePlayingSongsMenu() throws Exception {
        MusicPlayActivity screen = nowPlaying(start());
        screen.findViewById(R.id.music_play_more).performClick();
        frames(screen);
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        List<String> entries = new ArrayList<>();
        View album = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            entries.add(((TextView) menu.getChildAt(i).findViewById(R.id.popup_item_title)).getText().toString());
            album = entries.get(i).equals("View album") ? menu.getChildAt(i) : album;
        }
        assertEquals(Arrays.asList("Add to playlist", "Equalizer", "View album", "View artist", "Details", "Artwork",
                "Set as ringtone", "Hide", "Share", "Delete"), entries);

        album.performClick();
        frames(screen);
        ActivityAlbumMusic detail = started(ActivityAlbumMusic.class, shadowOf(screen).getNextStartedActivity());
        frames(detail);
        assertEquals("Morning", ((TextView) detail.findViewById(R.id.set_title)).getText().toString());
    }

    @Test
    public void tappingTheVisualizerOnTheNowPlayingScreenShowsItFullScreen() throws Exception {
        MainActivity main = start();
        // The user has chosen a visual effect already.
        MusicPreferences.getInstance().setEffectEnable(true);
        MusicPreferences.getInstance().setEffectType(0);
        MusicPlayActivity screen = nowPlaying(main);
        ViewGroup pager = screen.findViewById(R.id.music_play_pager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            page = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : page;
        }
        View effect = page.findViewById(R.id.music_play_pager_item_effectView);
        View cover = page.findViewById(R.id.music_play_pager_item_image);
        // A tap on the ring of the visualizer beside the cover.
        tap(screen, effect, (effect.getWidth() - cover.getWidth()) / 4f, effect.getHeight() / 2f);
        ActivityVisualizerFull full = started(ActivityVisualizerFull.class, shadowOf(screen).getNextStartedActivity());
        frames(full);
        assertTrue(full.findViewById(R.id.glvisualizer).isShown());
        full.findViewById(R.id.glvisualizer_full).performClick();
        assertTrue(full.isFinishing());
    }

    /**
     * Forgets the earlier test, fills the MediaStore and starts the main screen without the guide.
     */
    private MainActivity start() throws Exception {
        Host.fillMediaStore(Host.TRACKS);
        MusicPreferences.getInstance().setGuide(0, false);
        MainActivity main = open(MainActivity.class, null);
        Host.runServices();
        frames(main);
        return main;
    }

    /**
     * Plays "Rain" from the songs tab and opens the now-playing screen from the mini player.
     */
    private MusicPlayActivity nowPlaying(MainActivity main) throws Exception {
        row(main, "Rain").performClick();
        Host.runServices();
        frames(main);
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_control_pager)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        MusicPlayActivity screen = started(MusicPlayActivity.class, shadowOf(main).getNextStartedActivity());
        frames(screen);
        return screen;
    }

    /**
     * The screen goes off, as the system tells every receiver.
     */
    private static void screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the screen of an intent that the program started, which must be the type's.
     */
    private <T extends Activity> T started(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Lets the background work finish and draws frames for half a second, so that lists fill
     * and animations end.
     */
    private static void frames(Activity activity) throws Exception {
        Host.settle();
        Host.settle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
        Host.settle();
    }

    /**
     * A finger put down at x, y from the view's top left and lifted, through the activity's window.
     */
    private static void tap(Activity activity, View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown row of a list that holds the text.
     */
    private static View row(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                View row = view;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == R.id.music_item_title && view instanceof TextView) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
