package directory;

/**
 * Told which folder the browser shows.
 */
public interface FolderListener {

    /**
     * The folder now shown; restoreScroll is true when the browser went back up to it.
     */
    void onFolderChanged(FolderGroup currentFolder, boolean restoreScroll);
}
