package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.MusicPreferences;
import free.download.mp3.audio.music.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverSaveTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void longPressOnTheCoverSavesItToTheGalleryAndATrackWithoutOneOpensNothing() throws Exception {
        File picture = File.createTempFile("cover", ".png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.fillMediaStore("Blue Sky|Anna|Morning|Pop|3:05|/music/pop/blue_sky.mp3|" + picture,
                "Echo|Ben|Caves|Rock|5:00|/music/rock/echo.mp3");
        MusicPreferences.getInstance().setGuide(0, false);
        MainActivity main = open(MainActivity.class, null);
        Host.runServices();
        frames(main);
        row(main, "Blue Sky").performClick();
        Host.runServices();
        frames(main);
        ViewGroup miniPlayer = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_control_pager)).getChildAt(0);
        miniPlayer.getChildAt(0).performClick();
        MusicPlayActivity play = open(MusicPlayActivity.class, shadowOf(main).getNextStartedActivity());
        frames(play);

        ImageView cover = cover(play);
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertTrue(cover.performLongClick());
        ActivityAlbumSave save = open(ActivityAlbumSave.class, shadowOf(play).getNextStartedActivity());
        frames(save);
        save.findViewById(R.id.album_save_button).performClick();
        String[] columns = {MediaStore.Images.Media.DATA};
        File saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
                File file = cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
                saved = file != null && file.length() == picture.length() ? file : null;
            }
        }
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));

        play.findViewById(R.id.control_next).performClick();
        frames(play);
        cover = cover(play);
        assertEquals(R.drawable.default_music_play_album_light, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertFalse(cover.performLongClick());
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Lets the background work finish and draws frames for half a second, so that images load and
     * animations end.
     */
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

    /**
     * The cover of the now-playing page in view.
     */
    private static ImageView cover(Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.music_play_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.music_play_pager_item_image);
            }
        }
        throw new AssertionError("No page in view");
    }

    /**
     * The shown row of a list that holds the text.
     */
    private static View row(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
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

    private static void collect(View view, List<View> views) {
        if (view.isShown() && view.getId() == R.id.music_item_title) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
