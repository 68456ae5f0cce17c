package playlist;

import app.util.MusicPreferences;

/**
 * The chosen length limit of the automatic playlists: the index of the chosen option (4 unless set)
 * and the size the user typed for the custom option (7), -1 when there is none.
 */
public class PlaylistLimitSettings {

    public static int getLimitIndex() {
        return MusicPreferences.getInstance().getInt("playlist_limit_index", 4);
    }

    public static int getCustomLimit() {
        return MusicPreferences.getInstance().getInt("playlist_limit_custom", -1);
    }

    /**
     * Keeps the chosen option and the custom size (-1 for the preset options).
     */
    public static void setLimit(int index, int customLimit) {
        MusicPreferences.getInstance().putInt("playlist_limit_index", index);
        MusicPreferences.getInstance().putInt("playlist_limit_custom", customLimit);
    }
}
