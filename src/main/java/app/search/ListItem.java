package app.search;

/**
 * A result row of the search: a song (SongItem) or a set (AlbumItem).
 */
public interface ListItem {

    boolean isMusic();

    /**
     * Whether the row matches the lower-case search key.
     */
    boolean matches(String key);
}
