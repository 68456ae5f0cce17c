/*
 * Wraps one Music as a search list item; SearchSection.filter calls matches only with a non-empty
 * key.
 */
package app.search;

import com.prisario.music.entity.Music;

/**
 * A song found by the search; it matches by title, artist or album.
 */
public class SongItem implements ListItem {

    private final Music music;

    public SongItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    @Override
    public boolean matches(String key) {
        return contains(music.getTitle(), key) || contains(music.getArtist(), key) || contains(music.getAlbum(), key);
    }

    /**
     * Only the text is lower-cased, so the key must already be lower case; a null field never
     * matches.
     */
    static boolean contains(String text, String key) {
        return text != null && text.toLowerCase().contains(key);
    }
}
