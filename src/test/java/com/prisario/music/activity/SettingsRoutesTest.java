package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.AccentColorDialog;
import app.dialog.CommonDialog;
import app.dialog.LyricFeedbackDialog;
import app.dialog.SkinPickerDialog;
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

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void duplicateFinderSendsACopyToTheRecycleBinWhichRestoresIt() throws Exception {
        MainActivity activity = start(Host.TRACKS[0], Host.TRACKS[1], "Rain|Anna|Morning|Pop|4:10|/music/copy/rain.mp3");
        SettingActivity settings = settings(activity);
        settingRow(settings, R.string.duplicated_finder).performClick();
        ActivityDuplicatedFinder finder = open(ActivityDuplicatedFinder.class, shadowOf(settings).getNextStartedActivity());
        frames(finder);
        assertEquals(Arrays.asList("Rain", "Rain"), rows(finder, R.id.music_item_title));
        finder.findViewById(R.id.duplicated_finder_select_all).performClick();
        finder.findViewById(R.id.duplicated_finder_delete).performClick();
        frames(finder);
        click(dialog(finder, CommonDialog.class), R.id.dialog_button_ok);
        frames(finder);
        assertEquals(Arrays.asList("Blue Sky", "Rain"), titles(activity));

        settingRow(settings, R.string.recycle_bin).performClick();
        ActivityDeletedMusic bin = open(ActivityDeletedMusic.class, shadowOf(settings).getNextStartedActivity());
        frames(bin);
        assertEquals(Arrays.asList("Rain"), rows(bin, R.id.music_item_title));
        bin.findViewById(R.id.main_info_selectall).performClick();
        bin.findViewById(R.id.restore_deleted_music).performClick();
        frames(bin);
        assertEquals(Arrays.asList("Blue Sky", "Rain", "Rain"), titles(activity));
    }

    @Test
    public void foldersRowOfTheDrawerOpensTheFolderList() throws Exception {
        MainActivity activity = start(Host.TRACKS);
        activity.findViewById(R.id.slidingmenu_folders).performClick();
        ActivityAlbum folders = open(ActivityAlbum.class, shadowOf(activity).getNextStartedActivity());
        frames(folders);
        assertEquals("FOLDERS", String.valueOf(((Toolbar) folders.findViewById(R.id.toolbar)).getTitle()));
        assertEquals(Arrays.asList("pop", "rock"), rows(folders, R.id.music_item_title).subList(0, 2));
    }

    @Test
    public void lyricSettingsOpenStatusBarLyricsAndFeedbackWhileALyricIsLoaded() throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        Files.write(new File(folder, "rain.lrc").toPath(), "[00:01.00]Rain falls\n".getBytes());
        MainActivity activity = start("Rain|Anna|Morning|Pop|4:10|" + folder + "/rain.mp3", Host.TRACKS[3]);
        row(activity, "Rain").performClick();
        frames(activity);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_control_pager)).getChildAt(0)).getChildAt(0).performClick();
        MusicPlayActivity play = open(MusicPlayActivity.class, shadowOf(activity).getNextStartedActivity());
        frames(play);
        play.findViewById(R.id.music_play_pager_item_lrc).performClick();
        assertEquals(Arrays.asList("Text size", "Text colour", "Alignment", "Font style", "Auto scroll",
                "Status bar lyrics", "Adjust lyric timing", "Report a lyric problem"), lyricSettings(play, -1));

        lyricSettings(play, 5);
        open(ActivityStatusBarLyrics.class, shadowOf(play).getNextStartedActivity());
        lyricSettings(play, 7);
        click(dialog(play, LyricFeedbackDialog.class), R.id.lyric_feedback_1);
        frames(play);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        play.findViewById(R.id.control_next).performClick();
        frames(play);
        assertEquals(6, lyricSettings(play, -1).size());
    }

    @Test
    public void accentColourThemeColourAndDarkThemeRowsChangeTheTheme() throws Exception {
        SettingActivity settings = settings(start(Host.TRACKS));
        ThemeManager themes = ThemeManager.getInstance();
        settingRow(settings, R.string.accent_color).performClick();
        frames(settings);
        DialogFragment accent = dialog(settings, AccentColorDialog.class);
        ((RecyclerView) accent.getView().findViewById(R.id.accent_color_recycler)).getChildAt(2).performClick();
        click(accent, R.id.dialog_button_ok);
        assertEquals(CustomColorThemeFactory.PRESET_COLORS[2], themes.getTheme().getThemeColor());

        settingRow(settings, R.string.setting_theme_color).performClick();
        frames(settings);
        DialogFragment skins = dialog(settings, SkinPickerDialog.class);
        RecyclerView list = skins.getDialog().findViewById(R.id.recycler_view);
        list.scrollToPosition(3);
        frames(settings);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.theme_image).performClick();
        waitFor(() -> themes.getTheme().getThemeId() == 0);
        click(skins, R.id.dialog_button_ok);
        frames(settings);
        assertEquals(1, themes.getTheme().getType());

        settingRow(settings, R.string.setting_dark_theme).performClick();
        assertEquals(99, themes.getTheme().getType());
        assertEquals(0, themes.getTheme().getThemeId());
        settingRow(settings, R.string.setting_dark_theme).performClick();
        assertEquals(1, themes.getTheme().getType());
    }

    @Test
    public void ringtoneWaitingForTheWriteSettingsGrantIsSetWhenTheUserComesBack() throws Exception {
        MainActivity activity = start(Host.TRACKS);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        row(activity, "Rain").findViewById(R.id.music_item_menu).performClick();
        frames(activity);
        List<View> items = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_menu_item_title, new ArrayList<>(), items);
        for (View item : items) {
            if (((TextView) item).getText().toString().equals("Set as ringtone")) {
                ((View) item.getParent()).performClick();
            }
        }
        frames(activity);
        click(dialog(activity, CommonDialog.class), R.id.dialog_button_ok);
        frames(activity);
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        screens.get(0).pause().resume();
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null);
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE}, "is_ringtone = 1", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Rain", cursor.getString(1));
            assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)),
                    RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
            assertFalse(cursor.moveToNext());
        }
    }

    private MainActivity start(String... tracks) throws Exception {
        Host.fillMediaStore(tracks);
        MusicPreferences.getInstance().setGuide(0, false);
        MainActivity activity = open(MainActivity.class, null);
        Host.runServices();
        frames(activity);
        return activity;
    }

    private SettingActivity settings(MainActivity activity) throws Exception {
        activity.findViewById(R.id.slidingmenu_setting).performClick();
        SettingActivity settings = open(SettingActivity.class, shadowOf(activity).getNextStartedActivity());
        frames(settings);
        return settings;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent == null ? type.getName() : intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static View settingRow(SettingActivity settings, int title) {
        ViewGroup list = settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.setting_item_title);
            if (text.getText().toString().equals(settings.getString(title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + settings.getString(title));
    }

    private static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().getWindow().getDecorView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the lyric settings of the now-playing screen; gives their entries, or clicks the one
     * at position when it is not -1.
     */
    private static List<String> lyricSettings(MusicPlayActivity play, int position) throws Exception {
        play.findViewById(R.id.music_play_lrc_setting).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        if (position >= 0) {
            list.performItemClick(list.getChildAt(position), position, position);
        } else {
            ShadowDialog.getLatestDialog().dismiss();
        }
        frames(play);
        return entries;
    }

    /**
     * The song titles of the main screen's list, in the library now.
     */
    private static List<String> titles(MainActivity activity) throws Exception {
        frames(activity);
        return rows(activity, R.id.music_item_title);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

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

    private static List<String> rows(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, texts, null);
        return texts;
    }

    private static View row(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.music_item_title, new ArrayList<>(), found);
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

    private static void collect(View view, int id, List<String> texts, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, texts, views);
            }
        }
    }
}
