package player;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import common.Logger;
import data.PlayerManager;
import free.download.mp3.audio.music.R;

/**
 * Times as text, the seek steps, track lists, and saving pictures to the gallery.
 */
public class DurationFormatter {

    private static final int STEP = 10000;

    /**
     * A time in ms as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String format(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * How far the forward button seeks, in ms.
     */
    public static int getForwardStep() {
        return STEP;
    }

    /**
     * How far the backward button seeks, in ms: a negative step.
     */
    public static int getBackwardStep() {
        return -STEP;
    }

    public static int getForwardIcon() {
        return R.drawable.vector_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.vector_backward;
    }

    /**
     * The place of the track in the list, by id; -1 when it is not there.
     */
    public static int indexOf(List<Music> musics, Music music) {
        return music == null ? -1 : musics.indexOf(music);
    }

    /**
     * The tracks of all the sets, in their order; with distinct each track comes once.
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean distinct) {
        List<Music> musics = new ArrayList<>();
        for (MusicSet set : sets) {
            musics.addAll(PlayerManager.getInstance().getMusicsOf(set));
        }
        return distinct ? new ArrayList<>(new LinkedHashSet<>(musics)) : musics;
    }

    /**
     * Copies the picture file into the device's gallery (MediaStore Images, in Pictures/app name),
     * as a GIF or else in the format of its data.
     *
     * @return where the picture was saved, such as "Pictures/Music Player/cover_1700000000000.jpeg",
     * or null when it could not be saved
     */
    public static String saveToGallery(Application application, File file, boolean gif) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        String mimeType = gif ? "image/gif" : options.outMimeType != null ? options.outMimeType : "image/jpeg";
        String name = "cover_" + System.currentTimeMillis() + "." + mimeType.substring(mimeType.indexOf('/') + 1);
        String folder = Environment.DIRECTORY_PICTURES + "/" + application.getString(R.string.app_name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(folder);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, name).getPath());
        }
        ContentResolver resolver = application.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return folder + "/" + name;
        } catch (IOException | RuntimeException e) {
            Logger.error("DurationFormatter", e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }
}
