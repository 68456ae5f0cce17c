/*
 * Robolectric tests that follow a user's route from the main screen to the lock screen, the
 * playing song's menu, the full-screen visualizer and the effect picker. Each test starts the main
 * screen through the shared Screens helper, taps views, then opens whichever screen the program
 * started, since Robolectric only records the start intent. After each tap the test runs frames or
 * idles the main looper before it reads any view, because clicks, broadcasts and service work post
 * their results to that looper. The @After method destroys every screen a test opened.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prisario.music.activity.Screens.click;
import static com.prisario.music.activity.Screens.frames;
import static com.prisario.music.activity.Screens.pageInView;
import static com.prisario.music.activity.Screens.row;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.Host;
import com.prisario.music.view.viewpager.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    /**
     * JUnit builds a new instance for each test, so each test gets its own record of the screens
     * it opened.
     */
    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        // Screens.close walks that record backwards and pauses, stops and destroys each screen not
        // yet destroyed, so no receiver from this test hears the next one.
        screens.close();
    }

    @Test
    public void screenOffShowsTheLockScreenWhileItIsOnAndASongIsLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = screens.start(Host.TRACKS);
        SettingActivity settings = screens.settings(main);
        // Turns the lock-screen setting on. The first screen-off below still starts nothing
        // because no song has been loaded yet.
        click(settings.getWindow().getDecorView(), settings.getString(R.string.setting_lock_screen));
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Tapping the row plays Rain. runServices lets the playback service start and frames lets
        // its work reach the screen, so the next screen-off finds a loaded song.
        row(main, "Rain").performClick();
        Host.runServices();
        frames(main);
        screenOff();
        // open fails unless the broadcast started exactly LockActivity.
        LockActivity lock = screens.open(LockActivity.class, shadowOf(app).getNextStartedActivity());
        frames(lock);
        assertEquals("Rain", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());

        // The lock screen's own menu turns it off.
        lock.findViewById(R.id.lock_more).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        // The popup's first entry finishes the lock screen, and the later screen-off proves the
        // setting itself was turned off, not just this screen closed.
        assertTrue(lock.isFinishing());
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void moreOnTheNowPlayingScreenOpensThePlayingSongsMenu() throws Exception {
        MusicPlayActivity screen = screens.nowPlaying(screens.start(Host.TRACKS), "Rain");
        screen.findViewById(R.id.music_play_more).performClick();
        frames(screen);
        // The dialog's content frame holds a single list, and each child of that list is one entry
        // row.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        List<String> entries = new ArrayList<>();
        View album = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            entries.add(((TextView) menu.getChildAt(i).findViewById(R.id.popup_item_title)).getText().toString());
            // Keeps the row titled View album and leaves album unchanged on every other row. If no
            // row matched, album would stay null, but the list assertion fails before the click.
            album = entries.get(i).equals("View album") ? menu.getChildAt(i) : album;
        }
        // Both the entries and their order are checked.
        assertEquals(Arrays.asList("Add to playlist", "Equalizer", "View album", "View artist", "Details", "Artwork",
                "Set as ringtone", "Hide", "Share", "Delete"), entries);

        album.performClick();
        frames(screen);
        ActivityAlbumMusic detail = screens.open(ActivityAlbumMusic.class, shadowOf(screen).getNextStartedActivity());
        frames(detail);
        // Rain belongs to the album Morning in the test tracks, so the album screen opened from
        // the menu carries that title.
        assertEquals("Morning", ((TextView) detail.findViewById(R.id.set_title)).getText().toString());
    }

    @Test
    public void tappingTheVisualizerOnTheNowPlayingScreenShowsItFullScreen() throws Exception {
        MainActivity main = screens.start(Host.TRACKS);
        // The user has chosen a visual effect already.
        MusicPreferences.getInstance().setEffectEnable(true);
        MusicPreferences.getInstance().setEffectType(0);
        MusicPlayActivity screen = screens.nowPlaying(main, "Rain");
        // pageInView returns the pager child whose left edge equals the pager's scroll offset,
        // meaning the page on screen.
        View page = pageInView(screen.findViewById(R.id.music_play_pager));
        View effect = page.findViewById(R.id.music_play_pager_item_effectView);
        View cover = page.findViewById(R.id.music_play_pager_item_image);
        // A tap on the ring of the visualizer beside the cover.
        tap(screen, effect, (effect.getWidth() - cover.getWidth()) / 4f, effect.getHeight() / 2f);
        ActivityVisualizerFull full = screens.open(ActivityVisualizerFull.class, shadowOf(screen).getNextStartedActivity());
        frames(full);
        assertTrue(full.findViewById(R.id.glvisualizer).isShown());
        full.findViewById(R.id.glvisualizer_full).performClick();
        // Tapping the full-screen view closes it.
        assertTrue(full.isFinishing());
    }

    @Test
    public void buttonOfTheEffectPickerFollowsThePageShown() throws Exception {
        // The effect screen is opened with the record-audio permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MusicPlayActivity play = screens.nowPlaying(screens.start(Host.TRACKS), "Rain");
        play.findViewById(R.id.music_play_lrc_search).performClick();
        // The lyrics-search button of the now-playing screen is the one that starts
        // JYEffectActivity.
        JYEffectActivity effects = screens.open(JYEffectActivity.class, shadowOf(play).getNextStartedActivity());
        TextView button = effects.findViewById(R.id.use_effect);
        button.performClick();
        assertEquals(effects.getString(R.string.not_use_effect), button.getText().toString());
        ViewPager pager = effects.findViewById(R.id.viewpager);
        // Moving one page on makes the label offer use_effect again, and coming back to the saved
        // page restores not_use_effect. So the label tracks whether the page shown is the effect
        // in use.
        int saved = pager.getCurrentItem();
        pager.setCurrentItem(saved + 1);
        assertEquals(effects.getString(R.string.use_effect), button.getText().toString());
        pager.setCurrentItem(saved);
        assertEquals(effects.getString(R.string.not_use_effect), button.getText().toString());
    }

    /**
     * The screen goes off, as the system tells every receiver.
     */
    private static void screenOff() {
        // Receivers run on the main looper, so idling it is what lets them act before the caller
        // checks for a started activity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger put down at x, y from the view's top left and lifted, through the activity's window.
     */
    private static void tap(Activity activity, View view, float x, float y) {
        int[] at = new int[2];
        // The tap is aimed from the view's place in the window plus the given offset, because the
        // event is dispatched to the decor view at window coordinates.
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one event time. Each event is recycled after dispatch and never
            // reused.
            MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling afterwards runs the click the UP event posted, so the started screen is recorded
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
