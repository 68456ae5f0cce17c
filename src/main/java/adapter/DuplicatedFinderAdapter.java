/*
 * Shows a private copy of the duplicate list, while the chosen tracks live in the view model. Each
 * bind asks the view model whether the row's track is chosen, and each tap tells it to toggle that
 * track. The tap redraws nothing by itself, so the owner must call refreshSelection once the view
 * model has changed. The rows reuse the song-edit layout: the drag handle is hidden, the menu
 * image acts as the check box and the artist line shows the file path.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import free.download.mp3.audio.music.R;
import image.ImageLoader;
import player.DurationFormatter;
import theme.ThemeManager;
import ui.DuplicatedFinderViewModel;

/**
 * The duplicate tracks with their file paths; a tap adds a track to the choice to delete or takes
 * it out.
 */
public class DuplicatedFinderAdapter extends RecyclerView.Adapter<DuplicatedFinderAdapter.MusicHolder> {

    private final LayoutInflater inflater;
    private final DuplicatedFinderViewModel viewModel;
    /**
     * Filled only by setData, which copies the entries, so later changes to the caller's list do
     * not show until setData runs again.
     */
    private final List<Music> musics = new ArrayList<>();

    public DuplicatedFinderAdapter(LayoutInflater inflater, DuplicatedFinderViewModel viewModel) {
        this.inflater = inflater;
        this.viewModel = viewModel;
    }

    public void setData(List<Music> data) {
        musics.clear();
        // A null list leaves the adapter empty rather than failing.
        if (data != null) {
            musics.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the check marks after the choice changed.
     */
    public void refreshSelection() {
        // Keeps the item count and rebinds the rows in place, so every visible row asks the view
        // model again. With no rows, the range is empty and nothing is redrawn.
        notifyItemRangeChanged(0, musics.size());
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        holder.bind(musics.get(position));
    }

    class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final ImageView checkView;
        private final TextView titleView;
        private final TextView pathView;
        private final TextView durationView;
        private Music music;

        MusicHolder(View itemView) {
            super(itemView);
            // The shared layout's drag handle has no use in this list. Below, the menu image
            // serves as the check box and the artist line holds the file path.
            itemView.findViewById(R.id.music_item_drag).setVisibility(View.GONE);
            albumView = itemView.findViewById(R.id.music_item_album);
            checkView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            pathView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(Music music) {
            this.music = music;
            ImageLoader.displayTrackThumbnail(albumView, music, 2);
            titleView.setText(music.getTitle());
            pathView.setText(music.getPath());
            durationView.setText(DurationFormatter.format(music.getDuration()));
            // The check drawable follows the selected state that the view model reports for this
            // exact track.
            checkView.setSelected(viewModel.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // Only the view model changes here, and the check mark updates when the owner calls
            // refreshSelection.
            viewModel.toggleSelection(music);
        }
    }
}
