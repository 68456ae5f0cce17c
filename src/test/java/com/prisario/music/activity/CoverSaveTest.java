/*
 * Exercises album art end to end with native graphics, so drawn views have real pixels to sample.
 * A long press on a track's cover in the now-playing pager opens ActivityAlbumSave, whose button
 * writes the picture into the MediaStore images, while a coverless track rejects the long press. A
 * picture chosen through the artwork dialog becomes the cover in the pager and the song row until
 * removed, and one chosen on an album page becomes its header and its row's cover. Pictures are
 * one-colour PNGs, so a single centre pixel shows which one is drawn.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prisario.music.activity.Screens.dialogView;
import static com.prisario.music.activity.Screens.frames;
import static com.prisario.music.activity.Screens.menu;
import static com.prisario.music.activity.Screens.pageInView;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import free.download.mp3.audio.music.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverSaveTest {

    /**
     * A new Screens per test method, since JUnit builds a fresh test instance each time;
     * closeScreens ends what it opened.
     */
    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void longPressOnTheCoverSavesItToTheGalleryAndATrackWithoutOneOpensNothing() throws Exception {
        File picture = picture(Color.RED);
        // Only the first line has a seventh field, the picture's path, so Blue Sky has a cover and
        // Echo none.
        MainActivity main = screens.start("Blue Sky|Anna|Morning|Pop|3:05|/music/pop/blue_sky.mp3|" + picture,
                "Echo|Ben|Caves|Rock|5:00|/music/rock/echo.mp3");
        MusicPlayActivity play = screens.nowPlaying(main, "Blue Sky");

        ImageView cover = pageInView(play.findViewById(R.id.music_play_pager)).findViewById(R.id.music_play_pager_item_image);
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // True means the long press was handled, which started the save screen read below.
        assertTrue(cover.performLongClick());
        ActivityAlbumSave save = screens.open(ActivityAlbumSave.class, shadowOf(play).getNextStartedActivity());
        frames(save);
        save.findViewById(R.id.album_save_button).performClick();
        String[] columns = {MediaStore.Images.Media.DATA};
        File saved = null;
        // Polls at most 100 times 50 ms, about five seconds, idling the main looper each round so
        // posted results land; a row counts only once its file is as long as the picture, so a
        // file still being written is not taken.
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

        // Moves to Echo, the other track, which has no picture.
        play.findViewById(R.id.control_next).performClick();
        frames(play);
        cover = pageInView(play.findViewById(R.id.music_play_pager)).findViewById(R.id.music_play_pager_item_image);
        // Without a picture the pager shows the default light drawable, the long press is not
        // handled and no activity starts.
        assertEquals(R.drawable.default_music_play_album_light, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertFalse(cover.performLongClick());
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void pictureChosenForTheSongIsItsCoverOnTheNowPlayingScreenAndInTheListUntilItIsRemoved() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        MusicPlayActivity play = screens.nowPlaying(activity, "Rain");
        menu(play, play.findViewById(R.id.music_play_more), play.getString(R.string.dlg_manage_artwork));
        choose(play, Color.BLUE);
        waitFor(play, () -> centre(pageInView(play.findViewById(R.id.music_play_pager))
                .findViewById(R.id.music_play_pager_item_image)) == Color.BLUE);
        // The same picture must also reach the song row in the main list.
        waitFor(activity, () -> centre(row(activity, "Rain").findViewById(R.id.music_item_image)) == Color.BLUE);

        menu(activity, row(activity, "Rain").findViewById(R.id.music_item_menu), activity.getString(R.string.dlg_manage_artwork));
        dialogView().findViewById(R.id.artwork_remove).performClick();
        waitFor(activity, () -> centre(row(activity, "Rain").findViewById(R.id.music_item_image)) != Color.BLUE);
    }

    @Test
    public void pictureChosenOnTheAlbumPageIsItsHeaderAndRowCover() throws Exception {
        MainActivity activity = screens.start(Host.TRACKS);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        frames(activity);
        row(activity, "Morning").performClick();
        ActivityAlbumMusic album = screens.open(ActivityAlbumMusic.class, shadowOf(activity).getNextStartedActivity());
        frames(album);
        album.findViewById(R.id.set_artwork).performClick();
        frames(album);
        choose(album, Color.BLUE);
        waitFor(album, () -> centre(album.findViewById(R.id.set_album)) == Color.BLUE);
        waitFor(activity, () -> centre(row(activity, "Morning").findViewById(R.id.music_item_image)) == Color.BLUE);
    }

    /**
     * Chooses a picture of one colour in the system's picker that the shown artwork dialog opens.
     */
    private static void choose(Activity activity, int color) throws Exception {
        // The choose button asks for an activity result; the test answers that request itself, as
        // the picker would, with RESULT_OK and a file URI of a new one-colour picture.
        dialogView().findViewById(R.id.artwork_choose).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(color))));
    }

    /**
     * The colour in the middle of the cover as it is drawn.
     */
    private static int centre(View cover) {
        // The view must be laid out, since createBitmap rejects a zero width or height; for a 100
        // by 100 view the sampled pixel is (50, 50).
        Bitmap bitmap = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static File picture(int color) throws Exception {
        // A new temp file on each call, 40 by 40 pixels of one colour; PNG ignores the quality
        // argument.
        File picture = File.createTempFile("cover", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}
