/*
 * open hands the caller a stream that creates or truncates the file at the clip's path. Once the
 * bytes are written, publish copies the file's length and modification time into the clip, inserts
 * the clip's columns, and stores the id parsed from the returned URI.
 */
package clipwriter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import common.AppContext;

/**
 * Writes the clip's file directly, then adds it to MediaStore (storage before Android 11).
 */
public class FileClipWriter extends ClipWriter {

    public FileClipWriter(Music clip) {
        super(clip);
    }

    @Override
    public OutputStream open() throws IOException {
        return new FileOutputStream(clip.getPath());
    }

    @Override
    public boolean publish() {
        File file = new File(clip.getPath());
        clip.setSize(file.length());
        clip.setDateModified(file.lastModified());
        Uri uri = AppContext.getInstance().getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, createValues());
        // The clip keeps its new size and date even when the insert fails.
        if (uri == null) {
            return false;
        }
        clip.setId((int) ContentUris.parseId(uri));
        return true;
    }
}
