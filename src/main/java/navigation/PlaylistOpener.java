/*
 * Forwards the activity and set to ActivityPlaylistMusic.start, always passing false as the third
 * argument.
 */
package navigation;

import android.app.Activity;

import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.entity.MusicSet;

/**
 * Opens the screen of a playlist.
 */
public class PlaylistOpener {

    public static void open(Activity activity, MusicSet set) {
        ActivityPlaylistMusic.start(activity, set, false);
    }
}
