package app.search;

import com.prisario.music.entity.MusicSet;

import app.util.MusicSetUtil;

/**
 * An album, artist or folder found by the search; it matches by its shown name.
 */
public class AlbumItem implements ListItem {

    private final MusicSet musicSet;

    public AlbumItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    @Override
    public boolean matches(String key) {
        return SongItem.contains(MusicSetUtil.getDisplayName(musicSet), key);
    }
}
