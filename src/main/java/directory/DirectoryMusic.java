package directory;

import com.prisario.music.entity.Music;

import java.io.File;

/**
 * A track file of the music directory; hidden when the library leaves it out, being in the
 * recycle bin or in a hidden folder.
 */
public class DirectoryMusic implements DirectoryEntry {

    private final Music music;
    private final boolean hidden;

    public DirectoryMusic(Music music, boolean hidden) {
        this.music = music;
        this.hidden = hidden;
    }

    @Override
    public boolean isSet() {
        return false;
    }

    /**
     * The file name of the track.
     */
    public String getTitle() {
        return new File(music.getPath()).getName();
    }

    public Music getMusic() {
        return music;
    }

    public boolean isHidden() {
        return hidden;
    }
}
