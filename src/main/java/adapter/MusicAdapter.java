package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import free.download.mp3.audio.music.R;
import image.ImageLoader;
import player.DurationFormatter;
import theme.ThemeManager;

/**
 * The tracks to choose from when adding songs to a set. Tracks the set already holds show checked
 * and dimmed and cannot be chosen; a tap on another track toggles it.
 */
public class MusicAdapter extends SelectableAdapter<Music, MusicAdapter.MusicHolder> {

    private final Set<Music> sourceMusics = new HashSet<>();

    public MusicAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * Matches by title or artist.
     */
    @Override
    public boolean matches(Music music, String filter) {
        return filter.isEmpty() || contains(music.getTitle(), filter) || contains(music.getArtist(), filter);
    }

    private static boolean contains(String text, String filter) {
        return text != null && text.toLowerCase().contains(filter);
    }

    /**
     * The tracks the target set already holds.
     */
    public void setSourceMusicList(List<Music> musics) {
        sourceMusics.clear();
        if (musics != null) {
            sourceMusics.addAll(musics);
        }
        refreshAll();
    }

    /**
     * The chosen tracks in the order they were chosen, shown or not.
     */
    public List<Music> getSelectedMusics() {
        return new ArrayList<>(selectedItems);
    }

    /**
     * True when every shown track that can be chosen is chosen; false when none can be.
     */
    public boolean isAllSelected() {
        boolean any = false;
        for (Music music : displayItems) {
            if (!sourceMusics.contains(music)) {
                if (!selectedItems.contains(music)) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /**
     * Chooses every shown track that can be chosen, or clears the whole choice.
     */
    public void selectAll(boolean select) {
        if (select) {
            for (Music music : displayItems) {
                if (!sourceMusics.contains(music)) {
                    selectedItems.add(music);
                }
            }
        } else {
            selectedItems.clear();
        }
        refreshAll();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        holder.bind(displayItems.get(position));
    }

    class MusicHolder extends InflaterAdapter.ItemHolder<Music> implements View.OnClickListener {
        private final ImageView albumView;
        private final ImageView checkView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView durationView;
        private Music music;

        MusicHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.music_item_drag).setVisibility(View.GONE);
            albumView = itemView.findViewById(R.id.music_item_album);
            checkView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(Music music) {
            this.music = music;
            boolean added = sourceMusics.contains(music);
            ImageLoader.displayTrackThumbnail(albumView, music, 2);
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            durationView.setText(DurationFormatter.format(music.getDuration()));
            checkView.setSelected(added || isSelected(music));
            itemView.setAlpha(added ? 0.5f : 1f);
        }

        @Override
        public void onClick(View v) {
            if (!sourceMusics.contains(music)) {
                onItemClick(music, v, getAdapterPosition());
            }
        }
    }
}
