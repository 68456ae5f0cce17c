/*
 * open must come before publish. open looks up the MIME type of the source track by its path,
 * inserts the row, and keeps the returned uri in a field before it opens the file at the clip's
 * path. publish then reads the written file back and updates that same row's size and modification
 * time.
 */
package clipwriter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import common.AppContext;

/**
 * Adds the clip to MediaStore first, with the MIME type of the track it was cut from, and then
 * writes the file the app now owns (scoped storage, Android 11 and later); publish records the
 * written size.
 */
public class MediaStoreClipWriter extends ClipWriter {

    private final File source;
    private Uri uri;

    public MediaStoreClipWriter(Music clip, File source) {
        super(clip);
        this.source = source;
    }

    @Override
    public OutputStream open() throws IOException {
        ContentResolver resolver = AppContext.getInstance().getApplication().getContentResolver();
        ContentValues values = createValues();
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.MIME_TYPE}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{source.getAbsolutePath()}, null)) {
            // When no row has the source's path, the MIME type is left out of the inserted values.
            if (cursor != null && cursor.moveToFirst()) {
                values.put(MediaStore.Audio.Media.MIME_TYPE, cursor.getString(0));
            }
        }
        uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A refused insert throws before any file is opened, which leaves uri null.
        if (uri == null) {
            throw new IOException("MediaStore refused " + clip.getPath());
        }
        clip.setId((int) ContentUris.parseId(uri));
        return new FileOutputStream(clip.getPath());
    }

    @Override
    public boolean publish() {
        File file = new File(clip.getPath());
        clip.setSize(file.length());
        clip.setDateModified(file.lastModified());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        // File.lastModified gives milliseconds but the column takes seconds, so for example 12345
        // ms is stored as 12.
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // True only when exactly one row, the one inserted in open, was updated.
        return AppContext.getInstance().getApplication().getContentResolver().update(uri, values, null, null) == 1;
    }
}
