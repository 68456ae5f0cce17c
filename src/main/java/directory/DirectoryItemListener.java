package directory;

import android.view.View;

/**
 * Told of a tap on a row of the music directory, or on a track row's menu button.
 */
public interface DirectoryItemListener {

    void onItemClick(DirectoryEntry entry, View view);
}
