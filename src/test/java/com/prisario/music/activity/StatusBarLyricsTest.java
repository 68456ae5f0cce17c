package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.MusicPreferences;
import free.download.mp3.audio.music.R;
import lyric.LyricSettingManager;

@RunWith(RobolectricTestRunner.class)
public class StatusBarLyricsTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void enabledOverlayShowsTheLyricLineOfThePlayingTimeAndGoesWhenDisabled() throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        Files.write(new File(folder, "Rain.lrc").toPath(), Arrays.asList("[00:01.00]Drops on the glass", "[00:04.00]Clouds go by"));
        Host.fillMediaStore("Rain|Anna|Morning|Pop|3:05|" + folder + "/Rain.mp3");
        Field instance = LyricSettingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MusicPreferences.getInstance().setGuide(0, false);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = open(MainActivity.class, null);
        Host.runServices();
        Host.settle();
        row(activity, "Rain").performClick();
        Host.runServices();
        Host.settle();
        ActivityStatusBarLyrics.start(activity);
        ActivityStatusBarLyrics settings = open(ActivityStatusBarLyrics.class, shadowOf(activity).getNextStartedActivity());
        assertNull(overlay());

        settings.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        assertEquals("Rain", overlay().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Drops on the glass", overlay().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("Clouds go by", overlay().getText().toString());

        settings.findViewById(R.id.preference_sbar_lyric_clickable).performClick();
        overlay().performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());

        settings.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        assertNull(overlay());
    }

    /**
     * The text of the window shown over other apps, null when there is none.
     */
    private static TextView overlay() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return (TextView) view;
            }
        }
        return null;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * The row of the songs list that shows the title.
     */
    private static View row(Activity activity, String title) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        for (View view : found) {
            if (title.equals(((TextView) view).getText().toString())) {
                View row = view;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("No row " + title);
    }

    private static void collect(View view, List<View> found) {
        if (view.isShown() && view.getId() == R.id.music_item_title) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
