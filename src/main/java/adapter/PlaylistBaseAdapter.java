/*
 * Reads rows from the caller's musicSets and records the choice in the caller's selectedSets. Both
 * collections are held by reference, so the caller sees each toggle directly, and the activity is
 * told through updateTitle. Subclasses supply only the cover drawing, and every other row field is
 * bound here.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.download.mp3.audio.music.R;

import java.util.Collection;
import java.util.List;

import app.util.MusicSetUtil;
import common.ListUtils;
import theme.ThemeManager;

/**
 * The playlists of the edit screen, each with a check box; a tap on a row toggles the playlist in
 * the caller's selectedSets and updates the screen's title. Subclasses draw the covers.
 */
public abstract class PlaylistBaseAdapter extends RecyclerView.Adapter<PlaylistBaseAdapter.PlaylistHolder> {

    protected final ActivityPlaylistEdit activity;
    /**
     * Not copied, so changes the caller makes to this list show only after a notify call.
     */
    protected final List<MusicSet> musicSets;
    /**
     * Shared with the caller: row taps add sets to it and remove sets from it.
     */
    protected final Collection<MusicSet> selectedSets;
    private final LayoutInflater inflater;

    /**
     * The rows start no drags, so the list and its drag helper are not needed here.
     */
    public PlaylistBaseAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper itemTouchHelper, List<MusicSet> musicSets, Collection<MusicSet> selectedSets) {
        this.activity = activity;
        this.musicSets = musicSets;
        this.selectedSets = selectedSets;
        inflater = activity.getLayoutInflater();
    }

    protected abstract void bindCover(ImageView imageView, MusicSet item, int position);

    @Override
    public int getItemCount() {
        return ListUtils.size(musicSets);
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(inflater.inflate(R.layout.activity_music_set_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        // The theme is applied on every bind, not once when the holder is created.
        ThemeManager.getInstance().applyTheme(holder.itemView);
        MusicSet item = musicSets.get(position);
        // The holder keeps the set so that its click handler knows which set to toggle.
        holder.musicSet = item;
        bindCover(holder.imageView, item, position);
        holder.titleView.setText(item.getName());
        holder.artistView.setText(MusicSetUtil.getMusicSetSubtitle(item));
        // The check is drawn from membership, so after the caller changes selectedSets, a rebind
        // shows the change.
        holder.checkBox.setSelected(selectedSets.contains(item));
    }

    public class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MusicSet musicSet;
        ImageView imageView;
        ImageView checkBox;
        TextView titleView;
        TextView artistView;

        PlaylistHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The box is flipped first, and then selectedSets is made to match what the box now
            // shows.
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selectedSets.add(musicSet);
            } else {
                selectedSets.remove(musicSet);
            }
            // Runs after selectedSets has already changed, so the title reflects the new choice.
            activity.updateTitle();
        }
    }
}
