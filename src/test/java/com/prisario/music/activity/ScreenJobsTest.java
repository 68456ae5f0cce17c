package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    @Test
    public void songMenuOfTheMainScreenShowsTheSongsDetails() throws Exception {
        MainActivity activity = start();
        row(activity, "Rain").findViewById(R.id.music_item_menu).performClick();
        frames(activity);
        click(dialogView(), activity.getString(R.string.details));
        frames(activity);
        assertEquals("Rain", ((TextView) dialogView().findViewById(R.id.music_edit_name)).getText().toString());
    }

    @Test
    public void selectFromTheAlbumsMenuStartsWithNothingChosenAndQueuesTheChosenAlbum() throws Exception {
        MainActivity activity = start();
        tab(activity, 2);
        moreButton(activity).performClick();
        frames(activity);
        click(dialogView(), activity.getString(R.string.menu_select));
        ActivityMusicSetEdit edit = open(ActivityMusicSetEdit.class, shadowOf(activity).getNextStartedActivity());
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        assertEquals(edit.getString(R.string.set_selected, 0), toolbar.getTitle().toString());
        row(edit, "Caves").performClick();
        assertEquals(edit.getString(R.string.set_selected, 1), toolbar.getTitle().toString());
        edit.findViewById(R.id.main_info_enqueue).performClick();
        waitFor(edit, () -> !PlayerController.getInstance().getPlayList(false).isEmpty());
        assertEquals("Echo", PlayerController.getInstance().getPlayList(false).get(0).getTitle());
    }

    @Test
    public void audioEditorFromTheSongMenuShowsSaveInTheBarsTextColour() throws Exception {
        MainActivity activity = start();
        row(activity, "Rain").findViewById(R.id.music_item_menu).performClick();
        frames(activity);
        click(dialogView(), activity.getString(R.string.audio_editor_title));
        ActivityAudioEditor editor = open(ActivityAudioEditor.class, shadowOf(activity).getNextStartedActivity());
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        Spanned save = (Spanned) toolbar.getMenu().findItem(R.id.menu_save).getTitle();
        assertEquals(0xffffffff, save.getSpans(0, save.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void searchWithoutAMatchSaysThatNothingWasFound() throws Exception {
        MainActivity activity = start();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.main_search).getActionView().performClick();
        ActivitySearch search = open(ActivitySearch.class, shadowOf(activity).getNextStartedActivity());
        frames(search);
        EditText input = editText(search.getWindow().getDecorView());
        input.setText("zzzz");
        frames(search);
        TextView empty = search.findViewById(R.id.empty_text);
        assertTrue(empty.isShown());
        assertEquals(search.getString(R.string.search_empty), empty.getText().toString());
    }

    @Test
    public void heartOfTheNowPlayingScreenFollowsTheTap() throws Exception {
        MusicPlayActivity play = nowPlaying(start());
        View heart = play.findViewById(R.id.control_favourite);
        assertFalse(heart.isSelected());
        heart.performClick();
        frames(play);
        assertTrue(heart.isSelected());
        assertTrue(PlayerController.getInstance().getCurrentMusic().isFavorite());
    }

    @Test
    public void effectChosenInTheEffectScreenShowsOnTheOpenNowPlayingScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MusicPlayActivity play = nowPlaying(start());
        ImageView cover = play.findViewById(R.id.music_play_pager_item_image);
        waitFor(play, () -> cover.getDrawable() != null);
        assertEquals(R.drawable.default_music_play_album_light, shadowOf(cover.getDrawable()).getCreatedFromResId());
        play.findViewById(R.id.music_play_lrc_search).performClick();
        ActivityController<?> playScreen = screens.get(screens.size() - 1);
        playScreen.pause();
        JYEffectActivity effects = open(JYEffectActivity.class, shadowOf(play).getNextStartedActivity());
        effects.findViewById(R.id.use_effect).performClick();
        assertTrue(MusicPreferences.getInstance().isEffectEnable());
        effects.finish();
        playScreen.resume();
        waitFor(play, () -> shadowOf(cover.getDrawable()).getCreatedFromResId() == R.drawable.default_music_play_album);
        assertEquals(R.drawable.default_music_play_album, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pageEffectDialogLabelsAreReadableOnTheDefaultTheme() throws Exception {
        SettingActivity settings = settings(start());
        click(settings.getWindow().getDecorView(), settings.getString(R.string.setting_page_effect));
        frames(settings);
        RecyclerView list = dialogView().findViewById(R.id.shuffle_setting_recycler);
        // The second row is not the selected one.
        TextView label = list.getChildAt(1).findViewById(R.id.item_text);
        assertEquals(0xffffffff, label.getCurrentTextColor());
    }

    @Test
    public void folderTabNamesTheDirectoryAndHiddenFoldersRows() throws Exception {
        MainActivity activity = start();
        List<String> titles = tab(activity, 4);
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.music_directory)));
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.hidden_folders)));
    }

    @Test
    public void hidingAFolderTakesItOutOfTheFolderAndAlbumTabsAtOnce() throws Exception {
        MainActivity activity = start();
        tab(activity, 4);
        row(activity, "rock").findViewById(R.id.music_item_menu).performClick();
        frames(activity);
        click(dialogView(), activity.getString(R.string.dlg_hide_folder));
        frames(activity);
        assertFalse(visibleTitles(activity).contains("rock"));
        assertEquals(1, PlayerManager.getInstance().queryMusicSets(-14).size());
        assertFalse(tab(activity, 2).contains("Caves"));
    }

    @Test
    public void recentTabShuffleButtonFollowsTheRecentRowOfTheSetting() throws Exception {
        MainActivity activity = start();
        SettingActivity settings = settings(activity);
        click(settings.getWindow().getDecorView(), settings.getString(R.string.setting_shuffle_button));
        frames(settings);
        click(dialogView(), settings.getString(R.string.recent));
        dialogView().findViewById(R.id.dialog_button_ok).performClick();
        frames(activity);
        View shuffle = activity.findViewById(R.id.main_floating_button);
        tab(activity, 0);
        assertFalse(shuffle.isShown());
        tab(activity, 1);
        assertTrue(shuffle.isShown());
    }

    @Test
    public void equalizerRefusesASecondPresetOfTheSameName() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.slidingmenu_equalizer).performClick();
        ActivityEqualizer equalizer = open(ActivityEqualizer.class, shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 2; i++) {
            equalizer.findViewById(R.id.equalizer_save).performClick();
            View dialog = dialogView();
            editText(dialog).setText("Mine");
            click(dialog, equalizer.getString(R.string.save));
            frames(equalizer);
        }
        assertEquals(equalizer.getString(R.string.equalizer_preset_exist), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity start() throws Exception {
        Host.fillMediaStore(Host.TRACKS);
        MusicPreferences.getInstance().setGuide(0, false);
        MainActivity activity = open(MainActivity.class, null);
        Host.runServices();
        frames(activity);
        return activity;
    }

    /**
     * Plays Rain from the songs tab and opens the now-playing screen from the mini player.
     */
    private MusicPlayActivity nowPlaying(MainActivity activity) throws Exception {
        row(activity, "Rain").performClick();
        Host.runServices();
        frames(activity);
        ViewGroup pager = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_control_pager)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
            }
        }
        MusicPlayActivity play = open(MusicPlayActivity.class, shadowOf(activity).getNextStartedActivity());
        frames(play);
        return play;
    }

    private SettingActivity settings(MainActivity activity) throws Exception {
        activity.findViewById(R.id.slidingmenu_setting).performClick();
        SettingActivity settings = open(SettingActivity.class, shadowOf(activity).getNextStartedActivity());
        frames(settings);
        return settings;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Lets the background work finish and draws frames for half a second.
     */
    private static void frames(Activity activity) throws Exception {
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
     * Draws frames until the condition holds, for five seconds at most: the work of other threads, Glide's
     * among them, comes in meanwhile.
     */
    private static void waitFor(Activity activity, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            frames(activity);
        }
    }

    /**
     * Selects the tab of the main screen and gives the titles of its rows.
     */
    private static List<String> tab(MainActivity activity, int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).select();
        frames(activity);
        return visibleTitles(activity);
    }

    private static List<String> visibleTitles(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        List<String> titles = new ArrayList<>();
        for (View view : found) {
            if (view.getId() == R.id.music_item_title) {
                titles.add(((TextView) view).getText().toString());
            }
        }
        return titles;
    }

    private static View moreButton(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_more).getActionView();
    }

    /**
     * The list row on screen whose title is the text.
     */
    private static View row(Activity activity, String title) {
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

    private static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * Taps the shown text under the root, through its nearest clickable parent.
     */
    private static void click(View root, String text) {
        for (View view : shown(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                View target = view;
                while (!target.isClickable()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                return;
            }
        }
        throw new AssertionError("No " + text);
    }

    private static EditText editText(View root) {
        for (View view : shown(root)) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        throw new AssertionError("No input");
    }

    private static List<View> shown(View root) {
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
