package com.prisario.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import common.AppContext;
import data.BackgroundExecutor;
import data.PlayerManager;
import mediastore.MediaStoreProvider;

/**
 * The host's part that Android does and Robolectric does not: the device's MediaStore with its tracks, media the
 * MediaPlayer can play, and services that the program starts. For tests it also forgets the program's
 * singletons of an earlier test.
 */
public class Host {

    public static final String[] TRACKS = {
            "Blue Sky|Anna|Morning|Pop|3:05|/music/pop/blue_sky.mp3",
            "Rain|Anna|Morning|Pop|4:10|/music/pop/rain.mp3",
            "Night Drive|Anna|Evening|Rock|2:45|/music/rock/night_drive.mp3",
            "Echo|Ben|Caves|Rock|5:00|/music/rock/echo.mp3",
    };

    /**
     * Registers the MediaStore, fills it from the track list, if any, and lets the MediaPlayer play each track.
     */
    public static void fillMediaStore(Context context, File trackList) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (trackList != null) {
            MediaStoreProvider.addTracks(context, trackList);
        }
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
            }
        }
    }

    /**
     * Creates the services that the program asked to start.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent)
                    .create().startCommand(0, 1);
        }
    }

    /**
     * For tests: forgets the singletons and the start-up of an earlier test and fills the MediaStore with the lines.
     */
    public static void fillMediaStore(String... lines) throws Exception {
        for (String name : new String[]{"data.PlayerManager", "app.util.MusicPreferences", "player.PlayerController",
                "lyric.LyricSettingManager"}) {
            java.lang.reflect.Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppContext.getInstance().setInitialized(false);
        File list = File.createTempFile("tracks", ".txt");
        Files.write(list.toPath(), Arrays.asList(lines));
        fillMediaStore(RuntimeEnvironment.getApplication(), list);
    }

    /**
     * For tests: forgets the singletons of an earlier test, fills the MediaStore with the lines and imports it.
     */
    public static PlayerManager importTracks(String... lines) throws Exception {
        fillMediaStore(lines);
        PlayerManager.getInstance().importMediaStore();
        return PlayerManager.getInstance();
    }

    /**
     * Waits for the background work queued so far, then runs what it posted to the main thread.
     */
    public static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
