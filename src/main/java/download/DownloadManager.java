package download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.util.MusicPreferences;
import appupdate.AppVersionChecker;
import common.Logger;

/**
 * Downloads files over HTTP, one download per url at a time, and tells the url's callbacks how it
 * goes on the main thread. A download is written to a side file first, so the named file exists
 * only once it is complete.
 */
public class DownloadManager {

    /**
     * The setting (a MusicPreferences string) with the server address that downloads go to: when
     * set, for example "http://127.0.0.1:8080/", it takes the place of the scheme and host of each
     * url. Unset, the urls are used as they are.
     */
    public static final String KEY_DOWNLOAD_BASE = "download_base";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Set<DownloadCallback>> CALLBACKS = new HashMap<>();
    private static final Set<String> RUNNING = new HashSet<>();

    /**
     * The state of the url's file: 2 while it downloads, 3 once it is saved, else 0. A path that is
     * not an http(s) url names a file that is there already (an asset or a picked file): 3.
     */
    public static synchronized int getState(String url, PathNamer namer) {
        if (url == null || !url.startsWith("http")) {
            return 3;
        }
        if (RUNNING.contains(url)) {
            return 2;
        }
        return new File(namer.getPath(url)).exists() ? 3 : 0;
    }

    /**
     * Adds the callback to those the url's downloads report to, until release.
     */
    public static synchronized void addCallback(String url, DownloadCallback callback) {
        Set<DownloadCallback> callbacks = CALLBACKS.get(url);
        if (callbacks == null) {
            callbacks = new LinkedHashSet<>();
            CALLBACKS.put(url, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * Forgets every callback, for screens that close; running downloads go on and save their files.
     */
    public static synchronized void release() {
        CALLBACKS.clear();
    }

    /**
     * Forgets the callbacks of the type, for a view that closes while other screens' callbacks
     * stay; running downloads go on and save their files.
     */
    public static synchronized void release(Class<?> type) {
        for (Set<DownloadCallback> callbacks : CALLBACKS.values()) {
            callbacks.removeIf(type::isInstance);
        }
    }

    /**
     * Starts the request on its executor, unless its url downloads already; the request's callback
     * hears that download either way.
     */
    public static void start(DownloadRequest request) {
        String url = request.url;
        synchronized (DownloadManager.class) {
            if (request.callback != null) {
                addCallback(url, request.callback);
            }
            if (!RUNNING.add(url)) {
                return;
            }
        }
        request.executor.execute(() -> {
            dispatch(url, callback -> callback.onStart(url));
            int status = download(request);
            synchronized (DownloadManager.class) {
                RUNNING.remove(url);
            }
            dispatch(url, callback -> callback.onComplete(url, status));
        });
    }

    private static int download(DownloadRequest request) {
        String url = request.url;
        if (request.updateUrl != null
                && AppVersionChecker.getUpdateState(request.versionCode, resolve(request.updateUrl)) == 2) {
            return 1;
        }
        File file = new File(request.pathNamer.getPath(url));
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    long transferred = done;
                    dispatch(url, callback -> callback.onProgress(url, transferred, total));
                }
            }
            return part.renameTo(file) ? 0 : 1;
        } catch (IOException e) {
            Logger.error("DownloadManager", e);
            return 2;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            part.delete();
        }
    }

    /**
     * The address the url is fetched from: the setting KEY_DOWNLOAD_BASE, when set, followed by the
     * url's path.
     */
    private static String resolve(String url) {
        String base = MusicPreferences.getInstance().getString(KEY_DOWNLOAD_BASE, null);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        String path = Uri.parse(url).getEncodedPath();
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + (path == null ? "" : path);
    }

    private interface Event {
        void send(DownloadCallback callback);
    }

    /**
     * Sends the event to the url's callbacks on the main thread.
     */
    private static void dispatch(String url, Event event) {
        HANDLER.post(() -> {
            ArrayList<DownloadCallback> callbacks;
            synchronized (DownloadManager.class) {
                Set<DownloadCallback> set = CALLBACKS.get(url);
                if (set == null) {
                    return;
                }
                callbacks = new ArrayList<>(set);
            }
            for (DownloadCallback callback : callbacks) {
                event.send(callback);
            }
        });
    }
}
