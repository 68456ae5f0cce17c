package directory;

/**
 * A row of the music directory: a folder or a track.
 */
public interface DirectoryEntry {

    /**
     * True for a folder (DirectorySet), false for a track (DirectoryMusic).
     */
    boolean isSet();
}
