/*
 * Checks MusicPreferences in two phases: the defaults a first start reads, then values written
 * through its setters and putInt, read back by a second instance built after the singleton is
 * cleared. Clearing it at the start also keeps the test from reading an instance left by another
 * test.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import player.PlayerController;

@RunWith(RobolectricTestRunner.class)
public class MusicPreferencesTest {

    /**
     * The preferences as a new process sees them: a new MusicPreferences over the same file.
     */
    private static MusicPreferences restart() throws Exception {
        // The singleton lives in a private static field, so reflection is the only way to clear
        // it; with it null, getInstance builds a new object over the stored values.
        Field instance = MusicPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return MusicPreferences.getInstance();
    }

    @Test
    public void firstStartDefaultsAndValuesSurviveRestart() throws Exception {
        MusicPreferences preferences = restart();
        // A fresh install records its own version code (1), so the searching queue defaults to 0.
        assertEquals(1, preferences.getInstallVersion());
        assertEquals(0, preferences.getQueueForSearching());
        assertTrue(preferences.isFirstStart());
        assertEquals(PlayerController.LOOP_ALL, preferences.getLoopMode());
        // The default sort style depends on the id: -5 gives track, -3 gives date, and a positive
        // id such as 2 gives title.
        assertEquals("track", preferences.getSortStyle(-5));
        assertEquals("date", preferences.getSortStyle(-3));
        assertEquals("title", preferences.getSortStyle(2));
        assertArrayEquals(new int[]{-1, 0}, preferences.getMusicProgress());

        preferences.setFirstStart(false);
        preferences.setSortStyle(-1, "artist");
        preferences.setSortReverse(5, true);
        preferences.setMusicProgress(3, 120);
        preferences.putInt("fade_duration", 1500);

        MusicPreferences restarted = restart();
        assertFalse(restarted.isFirstStart());
        assertEquals("artist", restarted.getSortStyle(-1));
        // Every user playlist shares one reverse flag.
        assertTrue(restarted.isSortReverse(9));
        // Id -1 keeps its own flag: setting the shared flag through 5 leaves it false.
        assertFalse(restarted.isSortReverse(-1));
        assertArrayEquals(new int[]{3, 120}, restarted.getMusicProgress());
        assertEquals(1500, restarted.getInt("fade_duration", 3000));
        assertEquals(1, restarted.getInstallVersion());
    }
}
