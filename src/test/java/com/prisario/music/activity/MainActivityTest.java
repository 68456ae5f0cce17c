/*
 * Drives MainActivity through Screens over a MediaStore filled from track lines, mostly
 * Host.TRACKS. It covers the tab names and per-tab rows with their counts, the empty state, and
 * playing from a row with the mini player and expanded panel. It also covers the drawer's counts,
 * an album's detail page, hiding and reordering tabs in settings, and the first-start guide.
 * Helpers read a tab's rows from its RecyclerView, and drags are built from MotionEvents
 * dispatched to a window's decor view while the main looper is advanced by hand.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prisario.music.activity.Screens.frames;
import static com.prisario.music.activity.Screens.pageInView;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.fragment.GuideFragment;
import app.fragment.LibraryFragment;
import app.util.MusicPreferences;
import free.download.mp3.audio.music.R;
import player.PlayerController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void opensOnSongsTabAndTabsListTheLibraryWithCounts() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(Arrays.asList("RECENT", "SONGS", "ALBUMS", "ARTISTS", "FOLDERS", "GENRES", "PLAYLISTS"), tabNames(tabs));
        assertEquals(1, tabs.getSelectedTabPosition());
        // Songs opens selected at position 1 and lists titles alphabetically, not in the
        // Host.TRACKS order of Blue Sky, Rain, Night Drive, Echo.
        assertEquals(Arrays.asList("Blue Sky", "Echo", "Night Drive", "Rain"), rows(activity, R.id.music_item_title));

        // Album counts come from Host.TRACKS: Morning holds Blue Sky and Rain, hence 2 songs, and
        // a count of one takes the singular.
        assertEquals(Arrays.asList("Caves|1 song", "Evening|1 song", "Morning|2 songs"),
                rowsAt(activity, tabs, 2, R.id.music_item_title, R.id.music_item_artist));
        // Anna has Morning and Evening with three tracks between them; Ben has Caves with Echo.
        assertEquals(Arrays.asList("Anna|2 albums · 3 songs", "Ben|1 album · 1 song"),
                rowsAt(activity, tabs, 3, R.id.music_item_title, R.id.music_item_artist));
        // Folder names come from the paths /music/pop and /music/rock, lower case unlike the
        // genres; only the first two rows are compared.
        assertEquals(Arrays.asList("pop|2 songs", "rock|2 songs"),
                rowsAt(activity, tabs, 4, R.id.music_item_title, R.id.music_item_des).subList(0, 2));
        assertEquals(Arrays.asList("Pop|2 songs", "Rock|2 songs"),
                rowsAt(activity, tabs, 5, R.id.music_item_title, R.id.music_item_artist));
        // Only Recently added counts the four imported tracks; nothing is a favourite or has been
        // played yet.
        assertEquals(Arrays.asList("My favourites|0 songs", "Recently added|4 songs", "Recently played|0 songs", "Most played|0 songs"),
                rowsAt(activity, tabs, 6, R.id.music_item_title, R.id.music_item_extra));
    }

    @Test
    public void emptyLibraryShowsTheEmptyState() throws Exception {
        // No track lines, so the MediaStore is empty.
        MainActivity activity = screens.start();
        assertTrue(rows(activity, R.id.music_item_title).isEmpty());
        TextView empty = activity.findViewById(R.id.empty_text);
        assertTrue(empty.isShown());
        assertEquals(activity.getString(R.string.music_empty), empty.getText().toString());
    }

    @Test
    public void tappingASongPlaysItInTheMiniPlayerAndPanel() throws Exception {
        // Filled without launching, so the preferences below are set before MainActivity first
        // reads them; setGuide(0, false) keeps the guide button away, whereas
        // firstStartGuideShowsOnce sets it true and sees it.
        Host.fillMediaStore(Host.TRACKS);
        MusicPreferences.getInstance().setGuide(0, false);
        // The user has swiped once already: the second line shows the artist, not the swipe hint.
        MusicPreferences.getInstance().setSlidingSwitch(false);
        MainActivity activity = screens.launch();
        row(activity, "Rain").performClick();
        // The row click asks for a service; Robolectric only records such a start, so runServices
        // creates it before playback can begin.
        Host.runServices();
        frames(activity);
        PlayerController player = PlayerController.getInstance();
        assertEquals("Rain", player.getCurrentMusic().getTitle());
        assertTrue(player.isPlaying());
        assertEquals(Arrays.asList("Rain", "Anna"), miniPlayer(activity));

        activity.findViewById(R.id.main_control_pause).performClick();
        assertFalse(player.isPlaying());
        assertFalse(activity.findViewById(R.id.main_control_pause).isSelected());
        activity.findViewById(R.id.main_control_pause).performClick();
        assertTrue(player.isPlaying());
        // Rain is the last song by title, yet next gives the first, Blue Sky: the queue goes
        // round.
        activity.findViewById(R.id.main_control_next).performClick();
        frames(activity);
        assertEquals("Blue Sky", player.getCurrentMusic().getTitle());
        assertEquals(Arrays.asList("Blue Sky", "Anna"), miniPlayer(activity));

        View banner = activity.findViewById(R.id.main_fragment_banner);
        View controls = activity.findViewById(R.id.main_fragment_banner_2);
        // Drags up from the banner's middle by the whole window height, which opens the panel
        // fully, so its parent's top reaches 0.
        drag(activity, banner, banner.getHeight() / 2f, -activity.getWindow().getDecorView().getHeight());
        assertEquals(0, ((View) controls.getParent()).getTop());
        assertTrue(controls.isShown());
        assertEquals("Blue Sky", ((TextView) controls.findViewById(R.id.main_control_title)).getText().toString());
        View heart = controls.findViewById(R.id.main_control_left);
        // The heart marks the playing track a favourite and shows as selected; the right-hand
        // control stays unselected.
        heart.performClick();
        assertTrue(player.getCurrentMusic().isFavorite());
        assertTrue(heart.isSelected());
        assertFalse(controls.findViewById(R.id.main_control_right).isSelected());
        controls.findViewById(R.id.main_control_back).performClick();
        frames(activity);
        assertFalse(controls.isShown());
        assertTrue(banner.isShown());
    }

    @Test
    public void drawerOpensFromTheToolbarWithTheLibraryCounts() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button opens the start drawer, whose counts follow Host.TRACKS:
        // 4 tracks, 3 albums (Morning, Evening, Caves) and 2 artists.
        navigationButton(toolbar).performClick();
        frames(activity);
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertEquals("4", text(activity, R.id.sliding_track_count));
        assertEquals("3", text(activity, R.id.sliding_album_count));
        assertEquals("2", text(activity, R.id.sliding_artist_count));
    }

    @Test
    public void setInAListOpensItsDetailPageWithItsSongs() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Called only to select the albums tab and lay it out, so that the Morning row exists; its
        // result is unused.
        rowsAt(activity, tabs, 2, R.id.music_item_title);
        row(activity, "Morning").performClick();
        // The row click starts ActivityAlbumMusic; its intent is handed to Screens to open it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityAlbumMusic detail = screens.open(ActivityAlbumMusic.class, intent);
        frames(detail);
        assertEquals("Morning", text(detail, R.id.set_title));
        assertEquals(Arrays.asList("Blue Sky", "Rain"), rows(detail, R.id.music_item_title));
    }

    @Test
    public void tabManagerHidesAndReordersTabsAndTheMainScreenFollows() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        activity.findViewById(R.id.slidingmenu_setting).performClick();
        SettingActivity settings = screens.open(SettingActivity.class, shadowOf(activity).getNextStartedActivity());
        ViewGroup list = settings.findViewById(R.id.setting_list);
        // Clicks every setting row whose title is the tabs setting, which opens the tab manager
        // dialog.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.setting_item_title);
            if (title.getText().toString().equals(settings.getString(R.string.setting_tabs))) {
                list.getChildAt(i).performClick();
            }
        }
        frames(settings);
        // The tab manager is the settings screen's first fragment; its views sit in the dialog's
        // own window, so touches go there.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().getFragments().get(0);
        View content = dialog.getDialog().getWindow().getDecorView();
        RecyclerView tabList = content.findViewById(R.id.tab_manager_recycler);
        // Hides the recent tab and drags the genres tab above the songs tab.
        tabList.getChildAt(0).findViewById(com.google.android.material.R.id.checkbox).performClick();
        // Index 5 is GENRES in the starting order RECENT, SONGS, ALBUMS, ARTISTS, FOLDERS, GENRES.
        View genres = tabList.getChildAt(5);
        View handle = genres.findViewById(R.id.tab_manager_item_drag);
        // dy brings the genres row's top to a quarter of its height above row 1; for example, rows
        // 100 px high with row 1 at 100 and genres at 500 give dy = 100 - 500 - 25 = -425.
        dragIn(content, handle, tabList.getChildAt(1).getTop() - genres.getTop() - genres.getHeight() / 4f);
        content.findViewById(R.id.dialog_button_ok).performClick();
        frames(activity);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // RECENT is gone and GENRES leads; the other tabs keep their order.
        assertEquals(Arrays.asList("GENRES", "SONGS", "ALBUMS", "ARTISTS", "FOLDERS", "PLAYLISTS"), tabNames(tabs));
        assertEquals(Arrays.asList("Pop", "Rock"), rowsAt(activity, tabs, 0, R.id.music_item_title));
    }

    @Test
    public void firstStartGuideShowsOnce() throws Exception {
        Host.fillMediaStore(Host.TRACKS);
        // Turning guide 0 on makes the first launch show the guide button.
        MusicPreferences.getInstance().setGuide(0, true);
        MainActivity activity = screens.launch();
        View guide = activity.findViewById(R.id.gide_button);
        assertTrue(guide.isShown());
        // The click removes the guide and leaves the activity running; a second launch then shows
        // no guide, so the dismissal is stored.
        guide.performClick();
        frames(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(GuideFragment.class.getSimpleName()));
        assertFalse(activity.isFinishing());

        MainActivity again = screens.launch();
        assertNull(again.findViewById(R.id.gide_button));
    }

    private static List<String> tabNames(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab without text into "null" rather than throwing.
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }

    /**
     * Selects the tab and gives the rows of its page, their texts of the ids joined by "|".
     */
    private static List<String> rowsAt(MainActivity activity, TabLayout tabs, int tab, int... ids) throws Exception {
        tabs.getTabAt(tab).select();
        frames(activity);
        LibraryFragment library = (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        Fragment page = library.getCurrentFragment();
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        // Only the rows the RecyclerView has attached are read, not every item of its adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                TextView text = list.getChildAt(i).findViewById(id);
                // Missing or hidden texts are skipped, and a row with none shown is left out; for
                // example, the title and artist ids on Morning give "Morning|2 songs".
                if (text != null && text.isShown()) {
                    row.append(row.length() > 0 ? "|" : "").append(text.getText());
                }
            }
            if (row.length() > 0) {
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Title and second line of the mini player's page in view.
     */
    private static List<String> miniPlayer(MainActivity activity) {
        // The pager's first child holds its pages; pageInView picks the one on screen.
        View page = pageInView((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_control_pager)).getChildAt(0));
        return Arrays.asList(((TextView) page.findViewById(R.id.item_main_control_title)).getText().toString(),
                ((TextView) page.findViewById(R.id.item_main_control_artist)).getText().toString());
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The first ImageButton among the toolbar's children is taken as its navigation
            // button; if there is none, the test ends with an AssertionError.
            if (child instanceof android.widget.ImageButton) {
                return child;
            }
        }
        throw new AssertionError("No navigation button");
    }

    /**
     * A finger put down in the middle of the view at y, moved by dy in ten steps over 200 ms and
     * lifted, through the activity's window.
     */
    private static void drag(Activity activity, View view, float y, float dy) throws Exception {
        // frames after the drag lets the panel settle before its positions are checked.
        dragIn(activity.getWindow().getDecorView(), view, y, dy);
        frames(activity);
    }

    private static void dragIn(View window, View view, float dy) {
        dragIn(window, view, view.getHeight() / 2f, dy);
    }

    private static void dragIn(View window, View view, float y, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The finger stays on the view's horizontal centre; only y moves.
        float x = at[0] + view.getWidth() / 2f;
        float y0 = at[1] + y;
        long down = SystemClock.uptimeMillis();
        send(window, down, down, MotionEvent.ACTION_DOWN, x, y0);
        // Ten moves of dy/10, 20 ms apart, with the looper advanced by the same 20 ms; for dy =
        // -400 the finger passes y0 - 40, y0 - 80 and so on, reaching y0 - 400 at 200 ms.
        for (int i = 1; i <= 10; i++) {
            send(window, down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + dy * i / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The list lays out between moves; a held finger lets it catch up.
        for (int i = 1; i <= 3; i++) {
            send(window, down, down + 200 + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + dy);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Lifted at 260 ms, the time of the last held move, then the looper runs what the release
        // posted.
        send(window, down, down + 260, MotionEvent.ACTION_UP, x, y0 + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(View window, long downTime, long time, int action, float x, float y) {
        // Events are pooled, so each is recycled once the window has handled it; meta state 0
        // means no keys are held.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
