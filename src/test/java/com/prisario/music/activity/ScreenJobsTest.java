/*
 * Robolectric tests of single jobs on the library, search, now-playing, settings and equalizer
 * screens. Most tests start the main screen with Host.TRACKS, and one starts it with a single
 * track built from a file the test writes. Every route goes through the Screens helper: menu taps
 * a button and then an entry in the latest dialog, open checks and builds a started screen, and
 * frames or waitFor let background work land before assertions. The private tab helper selects a
 * main-screen tab and returns the titles it shows, and moreButton finds the toolbar's more action.
 * As in the other tests, @After destroys every screen opened.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.prisario.music.activity.Screens.click;
import static com.prisario.music.activity.Screens.dialogView;
import static com.prisario.music.activity.Screens.editText;
import static com.prisario.music.activity.Screens.frames;
import static com.prisario.music.activity.Screens.menu;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.rows;
import static com.prisario.music.activity.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.Host;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.util.MusicPreferences;
import data.PlayerManager;
import free.download.mp3.audio.music.R;
import player.PlayerController;

/**
 * Jobs of the library, search, now-playing, settings and equalizer screens, each reached from the main screen
 * with the user's clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /**
     * A fresh helper for each test, which records the screens it opens so that closeScreens can
     * end them.
     */
    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void songMenuOfTheMainScreenShowsTheSongsDetails() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        // The details dialog is read through dialogView, which also asserts that the latest dialog
        // is still showing.
        menu(activity, row(activity, "Rain").findViewById(R.id.music_item_menu), activity.getString(R.string.details));
        assertEquals("Rain", ((TextView) dialogView().findViewById(R.id.music_edit_name)).getText().toString());
    }

    @Test
    public void selectFromTheAlbumsMenuStartsWithNothingChosenAndQueuesTheChosenAlbum() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        // Tab 2 is the one whose rows include the album Caves.
        tab(activity, 2);
        menu(activity, moreButton(activity), activity.getString(R.string.menu_select));
        ActivityMusicSetEdit edit = screens.open(ActivityMusicSetEdit.class, shadowOf(activity).getNextStartedActivity());
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        // The title counts chosen items. It starts at 0 and goes to 1 after the Caves row is
        // tapped.
        assertEquals(edit.getString(R.string.set_selected, 0), toolbar.getTitle().toString());
        // Only a folder row shows a song count.
        assertFalse(row(edit, "Caves").findViewById(R.id.music_item_count).isShown());
        row(edit, "Caves").performClick();
        assertEquals(edit.getString(R.string.set_selected, 1), toolbar.getTitle().toString());
        edit.findViewById(R.id.main_info_enqueue).performClick();
        // Enqueueing finishes off the main thread, so waitFor sleeps 100 ms and draws frames up to
        // 50 times until the play list is not empty.
        waitFor(edit, () -> !PlayerController.getInstance().getPlayList(false).isEmpty());
        // Echo is the song of the album Caves, so it is the first entry queued.
        assertEquals("Echo", PlayerController.getInstance().getPlayList(false).get(0).getTitle());
    }

    @Test
    public void addToListOfTheSongMenuOpensThePlaylistPickerWithoutANetwork() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        // A null active network makes the device look offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu(activity, row(activity, "Rain").findViewById(R.id.music_item_menu), activity.getString(R.string.add_to_list));
        // The test passes if the program started the playlist picker, because open asserts the
        // intent's target.
        screens.open(ActivityPlaylistSelect.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void songDraggedInTheFavouritesEditorKeepsItsPlaceWhenTheListIsDrawnAgain() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        // Toggles the favourite flag of each song PlayerManager returns for MusicSet(-1), so the
        // favourites list has at least the two rows the drag needs.
        for (Music music : PlayerManager.getInstance().getMusicsOf(new MusicSet(-1))) {
            PlayerController.getInstance().toggleFavorite(music);
        }
        // Tab 6 holds the my_favorite row.
        tab(activity, 6);
        row(activity, activity.getString(R.string.my_favorite)).performClick();
        ActivityPlaylistMusic favourites = screens.open(ActivityPlaylistMusic.class, shadowOf(activity).getNextStartedActivity());
        frames(favourites);
        // The order shown before the drag, which the final check compares against.
        List<String> titles = rows(favourites, R.id.music_item_title);
        View more = ((Toolbar) favourites.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView();
        menu(favourites, more, favourites.getString(R.string.menu_select));
        ActivityEdit edit = screens.open(ActivityEdit.class, shadowOf(favourites).getNextStartedActivity());
        frames(edit);
        // The user drags the first song down by its handle, past the second one.
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        View handle = list.getChildAt(0).findViewById(R.id.music_item_drag);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The touch point is the handle's centre, in the list's own coordinates. For a handle 40
        // by 40 at (20, 300) in the window and a list at (0, 250), the point is x = 40, y = 70.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        int height = list.getChildAt(0).getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves, each a quarter of a row lower and 10 ms later, with frames drawn between
            // them so the drag can follow. The finger ends 1.5 rows down, past the second row's
            // middle.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, y + i * height / 4f, 0));
            frames(edit);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y + height * 1.5f, 0));
        frames(edit);
        // Select all draws every row again.
        edit.findViewById(R.id.main_info_selectall).performClick();
        frames(edit);
        // Only the first two titles are compared; they must come back swapped.
        assertEquals(Arrays.asList(titles.get(1), titles.get(0)), rows(edit, R.id.music_item_title).subList(0, 2));
    }

    @Test
    public void audioEditorFromTheSongMenuShowsSaveInTheBarsTextColour() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        menu(activity, row(activity, "Rain").findViewById(R.id.music_item_menu), activity.getString(R.string.audio_editor_title));
        ActivityAudioEditor editor = screens.open(ActivityAudioEditor.class, shadowOf(activity).getNextStartedActivity());
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        Spanned save = (Spanned) toolbar.getMenu().findItem(R.id.menu_save).getTitle();
        // The Save title is a Spanned, and its first colour span carries the bar's text colour,
        // white.
        assertEquals(Color.WHITE, save.getSpans(0, save.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void audioEditorChecksTheStartTypedIntoTheFieldWhenSaveIsTapped() throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        // Ten seconds of 16-bit mono silence at 8000 Hz.
        ByteBuffer wav = ByteBuffer.allocate(44 + 160000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 160000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(160000);
        Files.write(new File(folder, "tone.wav").toPath(), wav.array());
        // The single track's entry ends with the path of the file just written.
        MainActivity activity = screens.start("Tone|Anna|Morning|Pop|0:10|" + folder + "/tone.wav");
        menu(activity, row(activity, "Tone").findViewById(R.id.music_item_menu), activity.getString(R.string.audio_editor_title));
        ActivityAudioEditor editor = screens.open(ActivityAudioEditor.class, shadowOf(activity).getNextStartedActivity());
        // The editor loads the file in the background, and the play button stays disabled until
        // that load ends.
        waitFor(editor, () -> editor.findViewById(R.id.audio_editor_play).isEnabled());
        EditText start = editor.findViewById(R.id.audio_editor_start_time);
        // The field is focused before the text is set, so the start is typed into the field as a
        // user would.
        start.requestFocus();
        start.setText("00:08.0");
        editor.findViewById(R.id.menu_save).performClick();
        // The clip of 8 to 10 s is shorter than the 3 s the warning asks for.
        assertEquals(editor.getString(R.string.audio_editor_warning),
                ((TextView) dialogView().findViewById(R.id.confirm_dialog_message)).getText().toString());
        // Back closes the warning, which the tracker of open dialogs would otherwise keep for later tests.
        ShadowDialog.getLatestDialog().cancel();
    }

    @Test
    public void searchWithoutAMatchSaysThatNothingWasFound() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        // Search needs no network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.main_search).getActionView().performClick();
        ActivitySearch search = screens.open(ActivitySearch.class, shadowOf(activity).getNextStartedActivity());
        frames(search);
        // The first shown input on the search screen is the query field.
        EditText input = editText(search.getWindow().getDecorView());
        input.setText("zzzz");
        frames(search);
        TextView empty = search.findViewById(R.id.empty_text);
        // The empty view must be both visible and carry the search_empty text.
        assertTrue(empty.isShown());
        assertEquals(search.getString(R.string.search_empty), empty.getText().toString());
    }

    @Test
    public void heartOfTheNowPlayingScreenFollowsTheTap() throws Exception {
        MusicPlayActivity play = screens.nowPlaying(screens.start(Host.TRACKS), "Rain");
        View heart = play.findViewById(R.id.control_favourite);
        // Rain starts out of the favourites. One tap selects the heart and marks the current song
        // favourite.
        assertFalse(heart.isSelected());
        heart.performClick();
        frames(play);
        assertTrue(heart.isSelected());
        assertTrue(PlayerController.getInstance().getCurrentMusic().isFavorite());
    }

    @Test
    public void effectChosenInTheEffectScreenShowsOnTheOpenNowPlayingScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MusicPlayActivity play = screens.nowPlaying(screens.start(Host.TRACKS), "Rain");
        ImageView cover = play.findViewById(R.id.music_play_pager_item_image);
        // The cover is loaded off the main thread, so the test waits for a drawable. With effects
        // off, the cover is the light default artwork.
        waitFor(play, () -> cover.getDrawable() != null);
        assertEquals(R.drawable.default_music_play_album_light, shadowOf(cover.getDrawable()).getCreatedFromResId());
        play.findViewById(R.id.music_play_lrc_search).performClick();
        // Pausing the now-playing screen's controller before the effect screen opens mirrors what
        // the system does when one screen covers another.
        ActivityController<?> playScreen = screens.controller(play);
        playScreen.pause();
        JYEffectActivity effects = screens.open(JYEffectActivity.class, shadowOf(play).getNextStartedActivity());
        effects.findViewById(R.id.use_effect).performClick();
        assertTrue(MusicPreferences.getInstance().isEffectEnable());
        effects.finish();
        // Resuming brings the screen back with the effect on, and the cover turns to the plain
        // default artwork. waitFor covers the reload on other threads.
        playScreen.resume();
        waitFor(play, () -> shadowOf(cover.getDrawable()).getCreatedFromResId() == R.drawable.default_music_play_album);
        assertEquals(R.drawable.default_music_play_album, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pageEffectDialogLabelsAreReadableOnTheDefaultTheme() throws Exception {
        SettingActivity settings = screens.settings(screens.start(Host.TRACKS));
        click(settings.getWindow().getDecorView(), settings.getString(R.string.setting_page_effect));
        frames(settings);
        // The list sits in the page-effect dialog, found through dialogView.
        RecyclerView list = dialogView().findViewById(R.id.shuffle_setting_recycler);
        // The second row is not the selected one.
        TextView label = list.getChildAt(1).findViewById(R.id.item_text);
        assertEquals(Color.WHITE, label.getCurrentTextColor());
    }

    @Test
    public void folderTabNamesTheDirectoryAndHiddenFoldersRows() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        // Tab 4 is the folder tab.
        List<String> titles = tab(activity, 4);
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.music_directory)));
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.hidden_folders)));
    }

    @Test
    public void hidingAFolderTakesItOutOfTheFolderAndAlbumTabsAtOnce() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        // The folder menu needs no network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tab(activity, 4);
        // Hides the folder rock through its row menu, with the network off.
        menu(activity, row(activity, "rock").findViewById(R.id.music_item_menu), activity.getString(R.string.dlg_hide_folder));
        assertFalse(rows(activity, R.id.music_item_title).contains("rock"));
        assertEquals(1, PlayerManager.getInstance().queryMusicSets(-14).size());
        // Caves leaves the album tab without a restart.
        assertFalse(tab(activity, 2).contains("Caves"));
    }

    @Test
    public void shownRecentTabsShuffleButtonFollowsTheRecentRowOfTheSettingAtOnce() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        View shuffle = activity.findViewById(R.id.main_floating_button);
        tab(activity, 0);
        // With default settings the shuffle button shows on tab 0.
        assertTrue(shuffle.isShown());
        SettingActivity settings = screens.settings(activity);
        click(settings.getWindow().getDecorView(), settings.getString(R.string.setting_shuffle_button));
        frames(settings);
        // Tapping the Recent row in the shuffle-button dialog switches it off. OK applies the
        // change, and the main screen hides the button on tab 0 at once while tab 1 still shows
        // it.
        click(dialogView(), settings.getString(R.string.recent));
        dialogView().findViewById(R.id.dialog_button_ok).performClick();
        frames(activity);
        assertFalse(shuffle.isShown());
        tab(activity, 1);
        assertTrue(shuffle.isShown());
    }

    @Test
    public void equalizerRefusesASecondPresetOfTheSameName() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        activity.findViewById(R.id.slidingmenu_equalizer).performClick();
        ActivityEqualizer equalizer = screens.open(ActivityEqualizer.class, shadowOf(activity).getNextStartedActivity());
        // The same name, Mine, is saved twice. The second save is refused with the
        // equalizer_preset_exist toast.
        for (int i = 0; i < 2; i++) {
            equalizer.findViewById(R.id.equalizer_save).performClick();
            View dialog = dialogView();
            editText(dialog).setText("Mine");
            click(dialog, equalizer.getString(R.string.save));
            frames(equalizer);
        }
        assertEquals(equalizer.getString(R.string.equalizer_preset_exist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Selects the tab of the main screen and gives the titles of its rows.
     */
    private static List<String> tab(MainActivity activity, int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // frames lets the tab's list fill before its titles are read. rows only returns shown
        // titles.
        frames(activity);
        return rows(activity, R.id.music_item_title);
    }

    /**
     * The toolbar's more entry has an action view, and that view is the button to tap.
     */
    private static View moreButton(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView();
    }
}
