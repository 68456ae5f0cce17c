package data;

/**
 * The counts shown under a directory entry.
 */
public interface CountInfo {

    int getSongCount();

    int getFolderCount();
}
