package appwall;

import android.content.Context;

/**
 * Stand-in for appwall.AppWallManager of the maker's app wall library (not served by any
 * registry): the gift wall that promotes the maker's other apps. This build has no gift wall:
 * nothing is loaded and nothing is shown.
 */
public class AppWallManager {

    private static final AppWallManager INSTANCE = new AppWallManager();

    private final AppWallConfig config = new AppWallConfig();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the library up; there is nothing to load here.
     */
    public void init() {
    }

    public AppWallConfig getConfig() {
        return config;
    }

    /**
     * Opens the gift wall; there is none, so nothing opens.
     */
    public void openGiftWall(Context context) {
    }
}
