package directory;

/**
 * A file or folder in the folder browser, with its name and full path.
 */
public class FolderEntry {

    private String name;
    private String path;

    /**
     * False here; folders are FolderGroups.
     */
    public boolean isGroup() {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
