package data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import app.util.MusicPreferences;
import mediastore.MediaStoreProvider;

/**
 * Test set-up: a fresh library database and preferences for the test's application, and the host's MediaStore
 * filled from track-list lines.
 */
public class Library {

    public static final String[] TRACKS = {
            "Blue Sky|Anna|Morning|Pop|3:05|/music/pop/blue_sky.mp3",
            "Rain|Anna|Morning|Pop|4:10|/music/pop/rain.mp3",
            "Night Drive|Anna|Evening|Rock|2:45|/music/rock/night_drive.mp3",
            "Echo|Ben|Caves|Rock|5:00|/music/rock/echo.mp3",
    };

    /**
     * Forgets the singletons of an earlier test, registers the MediaStore stand-in, fills it and imports it.
     */
    public static PlayerManager importTracks(String... lines) throws Exception {
        for (Class<?> type : new Class<?>[]{PlayerManager.class, MusicPreferences.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File list = File.createTempFile("tracks", ".txt");
        Files.write(list.toPath(), Arrays.asList(lines));
        MediaStoreProvider.addTracks(RuntimeEnvironment.getApplication(), list);
        PlayerManager manager = PlayerManager.getInstance();
        manager.importMediaStore();
        return manager;
    }
}
