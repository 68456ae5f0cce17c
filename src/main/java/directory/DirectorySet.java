package directory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.CountInfo;
import image.FolderIcons;

/**
 * A folder of the music directory: its subfolders first, then its tracks. The directory's top
 * folder has no parent.
 */
public class DirectorySet implements DirectoryEntry, CountInfo {

    private final String path;
    private final DirectorySet parent;
    private final boolean hidden;
    private final List<DirectorySet> folders = new ArrayList<>();
    private final List<DirectoryMusic> musics = new ArrayList<>();

    public DirectorySet(String path, DirectorySet parent, boolean hidden) {
        this.path = path;
        this.parent = parent;
        this.hidden = hidden;
    }

    @Override
    public boolean isSet() {
        return true;
    }

    /**
     * The folder's name; the path itself for the top of the storage.
     */
    public String getTitle() {
        String name = new File(path).getName();
        return name.isEmpty() ? path : name;
    }

    public String getPath() {
        return path;
    }

    public DirectorySet getParent() {
        return parent;
    }

    public List<DirectorySet> getFolders() {
        return folders;
    }

    public List<DirectoryMusic> getMusics() {
        return musics;
    }

    /**
     * The subfolders, then the tracks.
     */
    public List<DirectoryEntry> getEntries() {
        List<DirectoryEntry> entries = new ArrayList<>(folders);
        entries.addAll(musics);
        return entries;
    }

    /**
     * The tracks right in this folder.
     */
    @Override
    public int getSongCount() {
        return musics.size();
    }

    @Override
    public int getFolderCount() {
        return folders.size();
    }

    /**
     * False for a folder that holds nothing, which has no count line.
     */
    public boolean showCount() {
        return !folders.isEmpty() || !musics.isEmpty();
    }

    /**
     * The hidden-folder icon for a folder that the library hides, else 0 for the default icon.
     */
    public int getIconType() {
        return hidden ? FolderIcons.hiddenFolderIcon(false) : 0;
    }
}
