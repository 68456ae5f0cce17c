/*
 * Tests the picture and colour theme factory through ThemeManager. A process restart is simulated
 * by discarding the manager singleton, so state must come back from stored preferences. The tests
 * cover the first-start default, the restoring of preset, dark and user-picture themes, an accent
 * colour change reaching PlayerController listeners, and the night-mode round trip.
 */
package app.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.theme.DrawableWrapper;
import app.theme.dialog.MusicThemeListener;
import player.PlayerController;
import theme.Theme;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class CustomColorThemeFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The theme manager as a new process sees it: a new manager and factory over the same
     * preferences.
     */
    private static ThemeManager restart() throws Exception {
        // Clearing the private static instance makes the next getInstance build a new manager and
        // factory, which must read the chosen theme back from storage.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ThemeManager.getInstance();
    }

    /**
     * The factory is fetched on each call, so it follows restart; the cast holds only while the
     * manager's factory is a CustomColorThemeFactory.
     */
    private static CustomColorThemeFactory factory() {
        return (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
    }

    /**
     * The theme of the given id from the built-in list (skin/skin.xml).
     */
    private ColorThemeBase builtIn(int id) {
        // The list is loaded afresh on each call, and an unknown id fails the test instead of
        // giving null.
        for (ColorThemeBase theme : factory().loadAllThemes(app)) {
            if (theme.getThemeId() == id) {
                return theme;
            }
        }
        throw new AssertionError("no theme " + id);
    }

    /**
     * Records the themes that PlayerController's listeners are handed.
     */
    private static class ThemeRecorder implements MusicThemeListener {
        /**
         * Only applyTheme is recorded; the other callbacks are ignored.
         */
        final List<Theme> themes = new ArrayList<>();

        public void onMusicChanged(Music music) {
        }

        public void onRefreshUi() {
        }

        public void applyTheme(Theme theme) {
            themes.add(theme);
        }

        public void onToggle(boolean isPlaying) {
        }

        public void onEvent(Object event) {
        }

        public void onReset() {
        }

        public void onPositionChanged(int position) {
        }
    }

    @Test
    public void firstStartGivesTheDefaultPictureTheme() throws Exception {
        ColorThemeBase theme = restart().getTheme();
        assertSame(ColorThemeBase.class, theme.getClass());
        assertEquals(10, theme.getThemeId());
        assertEquals("skin/res/bg_011_2.webp", theme.getPicturePath());
        assertEquals(0xfffdcc2f, theme.getThemeColor());
        assertEquals(30, theme.getOpacity());
        assertEquals(10, theme.getBlurRadius());
        // The background is the asset picture under black at the opacity.
        DrawableWrapper background = (DrawableWrapper) theme.getBackgroundDrawable();
        assertTrue(background.getWrappedDrawable() instanceof BitmapDrawable);
        // The overlay alpha equals the opacity: 30 is 0x1e, so the overlay is black at alpha 0x1e.
        assertEquals(0x1e000000, background.getOverlayColor());
    }

    @Test
    public void chosenThemesAreRestoredAfterRestart() throws Exception {
        // Copies the asset picture to a plain file, so a theme can point at a picture outside the
        // assets by its path.
        File picture = new File(app.getFilesDir(), "picked.webp");
        try (InputStream in = app.getAssets().open("skin/res/bg_011_2.webp");
             FileOutputStream out = new FileOutputStream(picture)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Restarts before builtIn, so the built-in list comes from a new factory.
        restart();
        ColorThemeBase preset = builtIn(3);
        // A full copy of the default picture theme, turned into a user picture with id 100,
        // picture source 1, the copied file's path, opacity 120 and blur 20.
        ColorThemeBase userPicture = builtIn(10).copyTheme(2, false);
        userPicture.setThemeId(100);
        userPicture.setPictureFrom(1);
        userPicture.setPicturePath(picture.getPath());
        userPicture.setOpacity(120);
        userPicture.setBlurRadius(20);
        // A built-in preset, a dark copy of it and the user picture, each set in turn.
        ColorThemeBase[] chosen = {preset, preset.copyTheme(99, true), userPicture};

        for (ColorThemeBase theme : chosen) {
            assertTrue(theme.initAsync(app));
            ThemeManager.getInstance().changeTheme(theme);
            // Restarting after each change shows that the choice was stored, not just held in
            // memory.
            ColorThemeBase restored = restart().getTheme();
            assertSame(theme.getClass(), restored.getClass());
            assertEquals(theme, restored);
            assertEquals(theme.getPictureFrom(), restored.getPictureFrom());
            assertEquals(theme.getThemeColor(), restored.getThemeColor());
            assertEquals(theme.getOpacity(), restored.getOpacity());
            assertEquals(theme.getBlurRadius(), restored.getBlurRadius());
        }
        // The last one, the picked picture, is drawn again under its own opacity.
        DrawableWrapper background = (DrawableWrapper) ThemeManager.getInstance().getTheme().getBackgroundDrawable();
        assertTrue(background.getWrappedDrawable() instanceof BitmapDrawable);
        // Opacity 120 is 0x78, so the overlay is black at alpha 0x78.
        assertEquals(0x78000000, background.getOverlayColor());
    }

    @Test
    public void accentColourChangeKeepsTheThemeAndReachesTheListeners() throws Exception {
        ColorThemeBase before = restart().getTheme();
        ThemeRecorder recorder = new ThemeRecorder();
        // PlayerController is shared through getInstance, so the recorder is unregistered in
        // finally; this keeps it out of later tests even when setThemeColor throws.
        PlayerController.getInstance().registerListener(recorder);
        try {
            factory().setThemeColor(0xff5ab0ff);
        } finally {
            PlayerController.getInstance().unregisterListener(recorder);
        }
        ColorThemeBase after = ThemeManager.getInstance().getTheme();
        // There is exactly one applyTheme call, and it hands over the very theme object the
        // manager now holds.
        assertEquals(1, recorder.themes.size());
        assertSame(after, recorder.themes.get(0));
        assertEquals(0xff5ab0ff, after.getThemeColor());
        assertEquals(before.getMainColor(), after.getMainColor());
        // Only the accent moves: the main colour and equality with the earlier theme are kept, and
        // the new accent survives a restart.
        assertEquals(before, after);
        assertEquals(0xff5ab0ff, restart().getTheme().getThemeColor());
    }

    @Test
    public void nightModeSwitchesToTheDarkThemeAndBack() throws Exception {
        restart();
        // Runs once from the default picture theme and once from preset 3.
        for (ColorThemeBase day : new ColorThemeBase[]{builtIn(10), builtIn(3)}) {
            ThemeManager.getInstance().changeTheme(day);
            // applyTheme with true turns night mode on; the restart shows that a DarkTheme with a
            // flat colour background was stored.
            factory().applyTheme(true, app, day);
            Theme night = restart().getTheme();
            assertTrue(night instanceof DarkTheme);
            assertTrue(night.isNightMode());
            assertEquals(0xff222222, ((ColorDrawable) night.getBackgroundDrawable()).getColor());

            // Turning night mode off from the dark theme brings back a theme equal to the day
            // theme and of its class, and that too is stored.
            factory().applyTheme(false, app, ThemeManager.getInstance().getTheme());
            ColorThemeBase back = ThemeManager.getInstance().getTheme();
            assertSame(day.getClass(), back.getClass());
            assertEquals(day, back);
            assertFalse(back.isNightMode());
            assertSame(day.getClass(), restart().getTheme().getClass());
        }
    }
}
