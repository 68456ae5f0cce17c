package directory;

import java.io.File;

/**
 * Turns the files of a listed folder into entries.
 */
public abstract class FolderFactory {

    /**
     * The entry for a file of the parent folder, or null to leave the file out.
     */
    public abstract FolderEntry create(FolderGroup parent, File child);
}
