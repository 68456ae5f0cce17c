/*
 * Shows a browsable list that mixes set rows (type 0) and track rows (type 1), built from the
 * DirectoryEntry list passed to setItems. Each entry's isSet() picks both its view type and the
 * holder it is bound into, so the cast in each bind relies on the two agreeing. The adapter keeps
 * the currently playing Music, seeded from PlayerController at construction. updateCurrentMusic
 * then sends an "updateState" payload so that only the play indicator of track rows is refreshed.
 * Clicks on either row kind go to the one DirectoryItemListener with the entry and the clicked
 * view.
 */
package adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import directory.DirectoryEntry;
import directory.DirectoryItemListener;
import directory.DirectoryMusic;
import directory.DirectorySet;

import player.PlayerController;

import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayStateView;

import free.download.mp3.audio.music.R;

import image.FolderIcons;
import image.ImageLoader;

import java.util.List;

import utils.IntParser;
import common.ListUtils;
import util.ViewUtils;

import theme.ThemeManager;

import app.util.MusicSetUtil;

public class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private List<DirectoryEntry> items;
    private DirectoryItemListener itemListener;
    /**
     * Track compared against each music row to decide whether its play-state view is shown;
     * replaced by updateCurrentMusic.
     */
    private Music currentMusic;

    public DirectoryAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        currentMusic = PlayerController.getInstance().getCurrentMusic();
    }

    public void updateCurrentMusic(Music current) {
        currentMusic = current;
        // The "updateState" payload routes every row to the partial bind below, so track rows only
        // toggle their indicator instead of reloading text and thumbnails.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a set row and 1 a track row; onCreateViewHolder and the payload check depend on
        // these same two values.
        return items.get(position).isSet() ? 0 : 1;
    }

    public void setItems(List<DirectoryEntry> entries) {
        items = entries;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(DirectoryItemListener listener) {
        itemListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DirectoryEntry entry = items.get(position);
        if (entry.isSet()) {
            ((DirectorySetHolder) holder).bindSet((DirectorySet) entry);
        } else {
            ((DirectoryMusicHolder) holder).bindMusic((DirectoryMusic) entry);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only track rows handle the payload; set rows, and track rows without this payload, fall
        // through to super, which runs the full two-argument bind.
        if (holder.getItemViewType() == 1 && payloads.contains("updateState")) {
            ((DirectoryMusicHolder) holder).updatePlayState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the music layout and holder.
        if (viewType == 0) {
            return new DirectorySetHolder(inflater.inflate(R.layout.activity_directory_set_item, parent, false));
        }
        return new DirectoryMusicHolder(inflater.inflate(R.layout.activity_directory_music_item, parent, false));
    }

    private class DirectorySetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private TextView titleView;
        private TextView artistView;
        private DirectorySet set;

        public DirectorySetHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            // Theming runs once per holder when it is created, not on each rebind.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bindSet(DirectorySet set) {
            this.set = set;
            titleView.setText(set.getTitle());
            // The empty string clears a count left behind by a recycled row whose set hid its
            // count.
            artistView.setText(set.showCount() ? MusicSetUtil.describeCount(set) : "");
            int icon = set.getIconType();
            // An icon type of 0 is replaced by the default folder icon before the background is
            // set.
            if (icon == 0) {
                icon = FolderIcons.defaultFolderIcon();
            }
            ImageLoader.setDefaultBackground(albumView, icon);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick(set, v);
            }
        }
    }

    private class DirectoryMusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private ImageView menuView;
        private TextView titleView;
        private TextView artistView;
        private PlayStateView stateView;
        private DirectoryMusic musicItem;

        public DirectoryMusicHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            stateView = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            // The row and its menu button share this onClick; the listener tells them apart by the
            // view it receives.
            menuView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bindMusic(DirectoryMusic music) {
            musicItem = music;
            titleView.setText(music.getTitle());
            // The artist line shows the track's file size as formatted by
            // Formatter.formatFileSize, not an artist name.
            artistView.setText(Formatter.formatFileSize(artistView.getContext(), music.getMusic().getSize()));
            // Called from bindMusic and from the payload bind, so a full bind and a play-state
            // update give the same indicator.
            updatePlayState();
            ImageLoader.displayTrackThumbnail(albumView, music.getMusic(), 3);
        }

        void updatePlayState() {
            ViewUtils.setVisible(stateView, IntParser.isSameMusic(currentMusic, musicItem.getMusic()));
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick(musicItem, v);
            }
        }
    }
}
