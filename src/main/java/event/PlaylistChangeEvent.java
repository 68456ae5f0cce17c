package event;

/**
 * The user playlists changed.
 */
public class PlaylistChangeEvent {
}
