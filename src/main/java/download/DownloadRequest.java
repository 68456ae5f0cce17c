package download;

import java.util.concurrent.Executor;

/**
 * What DownloadManager.start downloads: the url, the namer of the file it is saved to, the callback,
 * the program's version with the address of the update file it is checked against, and the executor
 * the download runs on.
 */
public class DownloadRequest {

    String url;
    PathNamer pathNamer;
    DownloadCallback callback;
    int versionCode;
    String updateUrl;
    Executor executor;

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setPathNamer(PathNamer pathNamer) {
        this.pathNamer = pathNamer;
        return this;
    }

    public DownloadRequest setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Before downloading, the update file at updateUrl is read: when it names a version above
     * versionCode, the download ends with status 1. An update file that cannot be read does not
     * stop the download.
     */
    public DownloadRequest setUpdateSource(int versionCode, String updateUrl) {
        this.versionCode = versionCode;
        this.updateUrl = updateUrl;
        return this;
    }

    public DownloadRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }
}
