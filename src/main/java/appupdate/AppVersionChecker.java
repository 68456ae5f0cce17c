/*
 * Decides whether a newer app version exists, fetching the remote version once under a lock and
 * caching the answer in the static state that later calls and isStateKnown read. A null url always
 * answers 1 without touching the cache.
 */
package appupdate;

import net.HttpLoader;

public class AppVersionChecker {

    private static int state; // 0:unknown, 1:无新的版本, 2:有新的版本
    private static final byte[] lock = new byte[0];

    public static int getUpdateState(int versionCode, String url) {
        if (url == null) {
            return 1;
        }
        if (state == 0) {
            synchronized (lock) {
                if (state == 0) {
                    // 耗时
                    AppVersionInfo info = HttpLoader.load(url, 10000, 10000, new AppVersionParser());
                    // A failed load or a version of 0 leaves state at 0, so the next call fetches
                    // again.
                    if (info != null && info.getVersion() > 0) {
                        if (versionCode >= info.getVersion()) {
                            state = 1; // 不需要更新
                        } else {
                            state = 2; // 需要更新
                        }
                    }
                }
            }
        }
        return state;
    }

    public static boolean isStateKnown() {
        return state != 0;
    }
}
