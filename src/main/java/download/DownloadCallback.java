package download;

/**
 * Hears how the download of a url goes; called on the main thread.
 */
public interface DownloadCallback {

    void onStart(String url);

    /**
     * @param totalSize the size of the file, -1 when the server does not tell it
     */
    void onProgress(String url, long transferredSize, long totalSize);

    /**
     * @param statusCode 0 the file is saved; 1 the download failed (the server has no such file,
     *                   the file could not be saved, or the update file asks for a newer version of
     *                   the program first); 2 the server could not be reached
     */
    void onComplete(String url, int statusCode);
}
