/*
 * Turns on the lyric line shown over other apps from the now-playing lyric settings and follows it
 * through playback time, its click action and being turned off. The overlay helper finds that line
 * among the windows Robolectric's window manager holds, so every check reads the real added view.
 * The main looper's clock is moved forward to bring each timed lyric line into view.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.prisario.music.activity.Screens.click;
import static com.prisario.music.activity.Screens.dialogView;
import static com.prisario.music.activity.Screens.frames;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import free.download.mp3.audio.music.R;

@RunWith(RobolectricTestRunner.class)
public class StatusBarLyricsTest {

    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void enabledOverlayShowsTheLyricLineOfThePlayingTimeAndGoesWhenDisabled() throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        Files.write(new File(folder, "Rain.lrc").toPath(), Arrays.asList("[00:10.00]Drops on the glass", "[00:20.00]Clouds go by"));
        // Without the draw-over-apps grant the overlay could not be added.
        ShadowSettings.setCanDrawOverlays(true);
        MusicPlayActivity play = screens.nowPlaying(screens.start("Rain|Anna|Morning|Pop|3:05|" + folder + "/Rain.mp3"), "Rain");
        play.findViewById(R.id.music_play_pager_item_lrc).performClick();
        play.findViewById(R.id.music_play_lrc_setting).performClick();
        frames(play);
        click(dialogView(), play.getString(R.string.status_bar_lyrics));
        ActivityStatusBarLyrics settings = screens.open(ActivityStatusBarLyrics.class, shadowOf(play).getNextStartedActivity());
        // Opening the settings screen alone adds no overlay.
        assertNull(overlay());

        settings.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        // Before the first timed line, the overlay shows the track title.
        assertEquals("Rain", overlay().getText().toString());
        // Moving the looper clock 10 seconds reaches the [00:10.00] line; 10 more seconds reach
        // [00:20.00].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Drops on the glass", overlay().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Clouds go by", overlay().getText().toString());

        // Once the overlay is clickable, clicking it starts the now-playing screen from the
        // application context, which is why the application's started intents are read.
        settings.findViewById(R.id.preference_sbar_lyric_clickable).performClick();
        overlay().performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());

        // Clicking the enable row again removes the window.
        settings.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        assertNull(overlay());
    }

    /**
     * The text of the window shown over other apps, null when there is none.
     */
    private static TextView overlay() {
        // Scans the views the shadow window manager holds and returns the first overlay-type
        // window; that view is cast to TextView as it stands.
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return (TextView) view;
            }
        }
        return null;
    }
}
