package base;

import common.AppContext;

/**
 * The application's default preferences file.
 */
public class PreferencesStore {

    /**
     * The file name, the one Android's default shared preferences use.
     */
    public String getName() {
        return AppContext.getInstance().getApplication().getPackageName() + "_preferences";
    }
}
