package clipwriter;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an audio clip as the file at the clip's path and makes it a MediaStore track: after
 * publish the clip has the MediaStore id, size and date of its file, so it can join the library.
 */
public abstract class ClipWriter {

    protected final Music clip;

    protected ClipWriter(Music clip) {
        this.clip = clip;
    }

    /**
     * Opens the stream the clip's bytes are written to.
     */
    public abstract OutputStream open() throws IOException;

    /**
     * Called after all bytes are written; false when MediaStore did not take the clip.
     */
    public abstract boolean publish();

    /**
     * The MediaStore columns of the clip: its path, tags and duration.
     */
    protected ContentValues createValues() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, clip.getPath());
        values.put(MediaStore.Audio.Media.TITLE, clip.getTitle());
        values.put(MediaStore.Audio.Media.ARTIST, clip.getArtist());
        values.put(MediaStore.Audio.Media.ALBUM, clip.getAlbum());
        values.put(MediaStore.Audio.Media.DURATION, clip.getDuration());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return values;
    }
}
