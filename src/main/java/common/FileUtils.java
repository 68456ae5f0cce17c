package common;

import java.io.File;

/**
 * Path and file helpers. Paths use '/' as the separator.
 */
public class FileUtils {

    /**
     * True when a file or folder exists at the path; a null path gives false.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the file (or empty folder); true when it was deleted.
     */
    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * The extension of the file name in the path, e.g. "mp3", or ".mp3" with withDot; "" when the
     * name has no dot.
     */
    public static String getExtension(String path, boolean withDot) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return withDot ? path.substring(dot) : path.substring(dot + 1);
    }

    /**
     * Puts the text at the end of the file name, before its extension: "/a/song.mp3" with "_clip"
     * gives "/a/song_clip.mp3". A name without extension gets the text at the end.
     */
    public static String appendExtension(String path, String text) {
        String extension = getExtension(path, true);
        return path.substring(0, path.length() - extension.length()) + text + extension;
    }

    /**
     * The path of the folder holding the path, e.g. "/a/b" for "/a/b/c.mp3"; null when the path has
     * no folder part.
     */
    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    /**
     * True when a folder or file name in the path starts with '.', i.e. the path is hidden or lies
     * inside a hidden folder.
     */
    public static boolean isHiddenPath(String path) {
        for (String name : path.split("/")) {
            if (name.startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file name of the path without its extension, e.g. "song" for "/a/song.mp3".
     */
    public static String toDisplayName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
