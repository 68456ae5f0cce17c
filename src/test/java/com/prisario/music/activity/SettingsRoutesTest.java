/*
 * Walks the routes out of the settings screen, the drawer and the now-playing lyric settings,
 * clicking as a user would and checking what each screen or dialog leaves behind: library rows,
 * theme values, stored preferences and the system ringtone. Each test starts the main screen with
 * chosen tracks through the shared Screens helper, opens the next screen from the intent the
 * previous one started, and calls frames or waitFor before reading results. The private helpers
 * click a settings row by its text, click a view inside a dialog window and then run the main
 * looper, or read and pick lyric setting entries.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prisario.music.activity.Screens.click;
import static com.prisario.music.activity.Screens.fragment;
import static com.prisario.music.activity.Screens.frames;
import static com.prisario.music.activity.Screens.menu;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.rows;
import static com.prisario.music.activity.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.Host;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.AccentColorDialog;
import app.dialog.CommonDialog;
import app.dialog.LyricFeedbackDialog;
import app.dialog.SkinPickerDialog;
import app.dialog.VolumeFadeDialog;
import app.skin.CustomColorThemeFactory;
import app.util.MusicPreferences;
import free.download.mp3.audio.music.R;
import theme.ThemeManager;

/**
 * The screens and dialogs that the settings, the drawer and the lyric settings open, reached with
 * the user's clicks from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRoutesTest {

    /**
     * One Screens instance per test; it starts and tracks the activities, and the After method
     * closes them so no screen carries into the next test.
     */
    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void duplicateFinderSendsACopyToTheRecycleBinWhichRestoresIt() throws Exception {
        // Three tracks, the last a second "Rain" under a different folder, so the duplicate finder
        // has a pair to find.
        MainActivity activity = screens.start(Host.TRACKS[0], Host.TRACKS[1], "Rain|Anna|Morning|Pop|4:10|/music/copy/rain.mp3");
        SettingActivity settings = screens.settings(activity);
        tapSetting(settings, R.string.duplicated_finder);
        // The settings screen only starts an intent; Screens.open builds the finder from the
        // intent that was started last.
        ActivityDuplicatedFinder finder = screens.open(ActivityDuplicatedFinder.class, shadowOf(settings).getNextStartedActivity());
        frames(finder);
        // Exactly two rows are expected, both titled "Rain", which shows the finder groups the
        // copies by title.
        assertEquals(Arrays.asList("Rain", "Rain"), rows(finder, R.id.music_item_title));
        View delete = finder.findViewById(R.id.duplicated_finder_delete);
        // Nothing chosen: the delete button shows its plain disabled look; once enabled, pressed, its themed look.
        assertTrue(delete.getBackground().getCurrent() instanceof GradientDrawable);
        // Selecting all turns the delete button on. The pressed state is set only so getCurrent
        // picks the pressed look, and it is cleared before the real click.
        finder.findViewById(R.id.duplicated_finder_select_all).performClick();
        delete.setPressed(true);
        assertTrue(delete.getBackground().getCurrent() instanceof RippleDrawable);
        delete.setPressed(false);
        delete.performClick();
        frames(finder);
        // Deleting asks for confirmation in a CommonDialog; the rows go only after its OK button.
        tap(fragment(finder, CommonDialog.class), R.id.dialog_button_ok);
        frames(finder);
        assertTrue(rows(finder, R.id.music_item_title).isEmpty());
        // Only one "Rain" leaves the main list, so the finder removed the copy and kept one of the
        // pair.
        assertEquals(Arrays.asList("Blue Sky", "Rain"), titles(activity));

        tapSetting(settings, R.string.recycle_bin);
        ActivityDeletedMusic bin = screens.open(ActivityDeletedMusic.class, shadowOf(settings).getNextStartedActivity());
        frames(bin);
        // The removed copy is expected as the only row in the recycle bin.
        assertEquals(Arrays.asList("Rain"), rows(bin, R.id.music_item_title));
        bin.findViewById(R.id.main_info_selectall).performClick();
        bin.findViewById(R.id.restore_deleted_music).performClick();
        frames(bin);
        // Restoring puts the copy back, so the main list again holds both "Rain" rows.
        assertEquals(Arrays.asList("Blue Sky", "Rain", "Rain"), titles(activity));
    }

    @Test
    public void foldersRowOfTheDrawerOpensTheFolderList() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        // The folders row sits in the drawer's sliding menu, so it is clicked directly on the main
        // screen rather than through settings.
        activity.findViewById(R.id.slidingmenu_folders).performClick();
        ActivityAlbum folders = screens.open(ActivityAlbum.class, shadowOf(activity).getNextStartedActivity());
        frames(folders);
        assertEquals("FOLDERS", String.valueOf(((Toolbar) folders.findViewById(R.id.toolbar)).getTitle()));
        // Only the first two rows are checked; the folder names are shown in lower case while the
        // toolbar title is upper case.
        assertEquals(Arrays.asList("pop", "rock"), rows(folders, R.id.music_item_title).subList(0, 2));
    }

    @Test
    public void lyricSettingsListStatusBarLyricsAndOpenFeedbackWhileALyricIsLoaded() throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        Files.write(new File(folder, "rain.lrc").toPath(), "[00:01.00]Rain falls\n".getBytes());
        MainActivity activity = screens.start("Rain|Anna|Morning|Pop|4:10|" + folder + "/rain.mp3", Host.TRACKS[3]);
        MusicPlayActivity play = screens.nowPlaying(activity, "Rain");
        play.findViewById(R.id.music_play_pager_item_lrc).performClick();
        // Passing -1 reads the entries without picking one; eight are expected while this track's
        // lyric is loaded.
        assertEquals(Arrays.asList("Text size", "Text colour", "Alignment", "Font style", "Auto scroll",
                "Status bar lyrics", "Adjust lyric timing", "Report a lyric problem"), lyricSettings(play, -1));

        // Position 7 is the last entry, "Report a lyric problem", which opens the feedback dialog.
        lyricSettings(play, 7);
        tap(fragment(play, LyricFeedbackDialog.class), R.id.lyric_feedback_1);
        frames(play);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        // Moving to the next track is expected to shrink the list from eight entries to six.
        play.findViewById(R.id.control_next).performClick();
        frames(play);
        assertEquals(6, lyricSettings(play, -1).size());
    }

    @Test
    public void accentColourThemeColourAndDarkThemeRowsChangeTheThemeAndTheTabStrip() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        SettingActivity settings = screens.settings(activity);
        ThemeManager themes = ThemeManager.getInstance();
        tapSetting(settings, R.string.accent_color);
        frames(settings);
        DialogFragment accent = fragment(settings, AccentColorDialog.class);
        ((RecyclerView) accent.getView().findViewById(R.id.accent_color_recycler)).getChildAt(2).performClick();
        tap(accent, R.id.dialog_button_ok);
        assertEquals(CustomColorThemeFactory.PRESET_COLORS[2], themes.getTheme().getThemeColor());
        // The state array picks the colour of a selected tab; 0 is the fallback when no state
        // matches.
        assertEquals(CustomColorThemeFactory.PRESET_COLORS[2],
                tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));

        tapSetting(settings, R.string.setting_theme_color);
        frames(settings);
        DialogFragment skins = fragment(settings, SkinPickerDialog.class);
        RecyclerView list = skins.getDialog().findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a position that has no bound view, so
        // the list is scrolled and a frame is run before the lookup.
        list.scrollToPosition(3);
        frames(settings);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.theme_image).performClick();
        // The theme image click applies its theme later, so the test waits for theme id 0 before
        // pressing OK.
        waitFor(settings, () -> themes.getTheme().getThemeId() == 0);
        tap(skins, R.id.dialog_button_ok);
        frames(settings);
        // The chosen skin is expected to give a theme of type 1.
        assertEquals(1, themes.getTheme().getType());
        // The white theme: the tab titles take its dark title colour.
        assertEquals(themes.getTheme().getTitleColor(), tabs.getTabTextColors().getDefaultColor());
        assertNotEquals(Color.WHITE, tabs.getTabTextColors().getDefaultColor());

        tapSetting(settings, R.string.setting_dark_theme);
        // Dark mode is expected to switch to type 99 with theme id 0; a second tap returns to type
        // 1, so the earlier type is brought back.
        assertEquals(99, themes.getTheme().getType());
        assertEquals(0, themes.getTheme().getThemeId());
        tapSetting(settings, R.string.setting_dark_theme);
        assertEquals(1, themes.getTheme().getType());
    }

    @Test
    public void volumeFadeDraggedToZeroKeepsPlaybackGapless() throws Exception {
        SettingActivity settings = screens.settings(screens.start(Host.TRACKS));
        tapSetting(settings, R.string.setting_volume_fade);
        frames(settings);
        DialogFragment fade = fragment(settings, VolumeFadeDialog.class);
        ((SeekBar) fade.getView().findViewById(R.id.fade_duration_seek)).setProgress(0);
        tap(fade, R.id.dialog_confirm);
        // The default 3000 is used only when the key is absent, so this passes only if 0 was
        // actually stored.
        assertEquals(0, MusicPreferences.getInstance().getInt("fade_duration", 3000));
        // The default here is false, so true must have been written when the dialog was confirmed
        // with a zero fade.
        assertTrue(MusicPreferences.getInstance().getBoolean("gapless_playback", false));
    }

    @Test
    public void ringtoneWaitingForTheWriteSettingsGrantIsSetWhenTheUserComesBack() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies the write-settings grant, so setting a ringtone has to send the user
        // to the grant screen first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(activity, row(activity, "Rain").findViewById(R.id.music_item_menu), "Set as ringtone");
        tap(fragment(activity, CommonDialog.class), R.id.dialog_button_ok);
        frames(activity);
        // Until the grant exists, the app only starts the system's manage-write-settings screen
        // and no ringtone is set yet.
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // After the grant, a pause and then a resume stand for the user coming back, and the
        // waiting ringtone is set then.
        screens.controller(activity).pause().resume();
        waitFor(activity, () -> RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null);
        // The media store is queried for rows flagged as ringtones; exactly one is expected,
        // "Rain", and its content URI must be the system default ringtone.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE}, "is_ringtone = 1", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Rain", cursor.getString(1));
            assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)),
                    RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
            // A second flagged row would mean an older ringtone kept its flag.
            assertFalse(cursor.moveToNext());
        }
    }

    /**
     * Finds the view in the settings window whose text matches the string resource and clicks it.
     */
    private static void tapSetting(SettingActivity settings, int title) {
        click(settings.getWindow().getDecorView(), settings.getString(title));
    }

    /**
     * The click goes to the dialog's own window, and idling the main looper then runs any work the
     * click posted, such as dismissing the dialog, before the test reads results.
     */
    private static void tap(DialogFragment dialog, int id) {
        dialog.getDialog().getWindow().getDecorView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the lyric settings of the now-playing screen; gives their entries, or clicks the one
     * at position when it is not -1.
     */
    private static List<String> lyricSettings(MusicPlayActivity play, int position) throws Exception {
        // The click shows a plain dialog rather than a fragment, so it is reached as the latest
        // dialog.
        play.findViewById(R.id.music_play_lrc_setting).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list);
        List<String> entries = new ArrayList<>();
        // Entries are read from the adapter, not from child views, so rows that are not laid out
        // are still counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        if (position >= 0) {
            // getChildAt counts visible children, so it matches the adapter position only while
            // the list starts at its first row.
            list.performItemClick(list.getChildAt(position), position, position);
        } else {
            // Dismissing the dialog when nothing is picked lets the next call open a fresh one.
            ShadowDialog.getLatestDialog().dismiss();
        }
        frames(play);
        return entries;
    }

    /**
     * The song titles of the main screen's list, in the library now.
     */
    private static List<String> titles(MainActivity activity) throws Exception {
        // Running frames first lets a deletion or restore reach the list before its rows are read.
        frames(activity);
        return rows(activity, R.id.music_item_title);
    }
}
