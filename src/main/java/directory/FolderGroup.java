package directory;

import java.util.ArrayList;
import java.util.List;

import common.FileUtils;
import image.FolderIcons;

/**
 * A folder of the folder browser. Its children and its subfolder count are filled in by
 * FolderScanner when the folder is listed; the group without a parent is the root.
 */
public class FolderGroup extends FolderEntry {

    private final FolderGroup parent;
    private final List<FolderEntry> children = new ArrayList<>();
    private int subfolderCount;

    public FolderGroup(FolderGroup parent) {
        this.parent = parent;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public FolderGroup getParent() {
        return parent;
    }

    /**
     * The entries listed in the folder; empty until it was listed.
     */
    public List<FolderEntry> getChildren() {
        return children;
    }

    /**
     * How many folders the folder holds, as counted when its parent was listed.
     */
    public int getSubfolderCount() {
        return subfolderCount;
    }

    void setSubfolderCount(int subfolderCount) {
        this.subfolderCount = subfolderCount;
    }

    /**
     * The icon of a folder inside a hidden one, or 0 for the default folder icon.
     */
    public int getIconType() {
        return getPath() != null && FileUtils.isHiddenPath(getPath()) ? FolderIcons.hiddenFolderIcon(false) : 0;
    }
}
