/*
 * Supplies covers for the playlist edit list by overriding the base adapter's cover hook to draw
 * each set rounded with FolderIcons.typeIcon(2).
 */
package adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.Collection;
import java.util.List;

import image.FolderIcons;
import image.ImageLoader;

public class PlaylistEditAdapter extends PlaylistBaseAdapter {
    public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper itemTouchHelper, List<MusicSet> musicSets, Collection<MusicSet> selectedSets) {
        super(activity, recyclerView, itemTouchHelper, musicSets, selectedSets);
    }

    @Override
    protected void bindCover(ImageView imageView, MusicSet item, int position) {
        // Uses type icon 2 for every item, whatever the set's id.
        ImageLoader.displayRoundedSet(imageView, item, FolderIcons.typeIcon(2));
    }
}
