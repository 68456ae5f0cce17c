/*
 * Maps theme ids to remote background image URLs and resolves, checks or downloads their cached
 * files. Every local path comes from the one shared ThemeCacheNamer, so resolveThemePath,
 * checkThemeStatus and downloadBackground agree on where a file lives. When a theme id has no
 * entry, or its file is not ready, the caller's defaultLowRes URL is used instead.
 */
package themebg;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import download.DownloadCallback;
import download.DownloadManager;
import download.DownloadRequest;
import download.PathNamer;
import concurrent.ThreadPool;

public class ThemeBackgrounds {

    private static PathNamer resolver;
    private static String[] backgroundUrls = new String[]{
        "https://resources.example/theme/bg_012_2",
        "https://resources.example/theme/bg_013_2",
        "https://resources.example/theme/bg_014_2",
        "https://resources.example/theme/bg_015_2",
        "https://resources.example/theme/bg_016_2",
        "https://resources.example/theme/bg_017_2",
        "https://resources.example/theme/bg_018_2",
        "https://resources.example/theme/bg_019_2",
        "https://resources.example/theme/bg_020_2",
        "https://resources.example/theme/bg_021_2",
        "https://resources.example/theme/bg_022_2",
        "https://resources.example/theme/bg_023_2",
        "https://resources.example/theme/bg_024_2",
        "https://resources.example/theme/bg_025_2"
    };
    private static Map<Integer, String> urlByThemeId = new HashMap<>();

    static {
        // Ids 11 to 24 map in order onto the fourteen URLs, so id 11 gets the first and id 24 the
        // last; any other id has no entry and always falls back to defaultLowRes.
        urlByThemeId.put(11, backgroundUrls[0]);
        urlByThemeId.put(12, backgroundUrls[1]);
        urlByThemeId.put(13, backgroundUrls[2]);
        urlByThemeId.put(14, backgroundUrls[3]);
        urlByThemeId.put(15, backgroundUrls[4]);
        urlByThemeId.put(16, backgroundUrls[5]);
        urlByThemeId.put(17, backgroundUrls[6]);
        urlByThemeId.put(18, backgroundUrls[7]);
        urlByThemeId.put(19, backgroundUrls[8]);
        urlByThemeId.put(20, backgroundUrls[9]);
        urlByThemeId.put(21, backgroundUrls[10]);
        urlByThemeId.put(22, backgroundUrls[11]);
        urlByThemeId.put(23, backgroundUrls[12]);
        urlByThemeId.put(24, backgroundUrls[13]);
    }

    public static String resolveThemePath(int themeId, String defaultLowRes) {
        String key = urlByThemeId.get(themeId);
        if (key != null) {
            String cached = getResolver().getPath(key);
            // Falls back to the low-res path while the mapped file has not been downloaded.
            if (new File(cached).exists()) {
                return cached;
            }
        }
        return getResolver().getPath(defaultLowRes);
    }

    public static PathNamer getResolver() {
        // Created lazily on first use and reused after that.
        if (resolver == null) {
            resolver = new ThemeCacheNamer();
        }
        return resolver;
    }

    public static int checkThemeStatus(int themeId, String defaultLowRes) {
        String key = urlByThemeId.get(themeId);
        if (key != null) {
            int result = DownloadManager.getState(key, getResolver());
            // Only state 3 for the mapped URL is returned as is; any other state is replaced by
            // the state of defaultLowRes.
            if (result == 3) {
                return result;
            }
        }
        return DownloadManager.getState(defaultLowRes, getResolver());
    }

    public static void downloadBackground(String url, DownloadCallback callback) {
        String backupUrl = "https://files.example/" + "app/app_update.xml";
        // The shared path namer makes the downloaded file land where resolveThemePath and
        // checkThemeStatus look for it; the work runs on the shared thread pool and reports
        // through callback.
        DownloadRequest request = new DownloadRequest()
                .setUrl(url)
                .setPathNamer(getResolver())
                .setCallback(callback)
                .setUpdateSource(593, backupUrl)
                .setExecutor(ThreadPool.getExecutor());
        DownloadManager.start(request);
    }
}
