/*
 * Lists folders from FilterableAdapter's displayItems, and matches decides which folders pass the
 * filter. Each row shows the folder's display name and subtitle. A tap reports the bound folder
 * and the row's position through onItemClick, which passes it to the item click listener when one
 * is set.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.MusicSet;

import app.util.MusicSetUtil;
import free.download.mp3.audio.music.R;
import image.FolderIcons;
import image.ImageLoader;
import theme.ThemeManager;

/**
 * The library's folders, matched by folder name; a tap on one goes to the item click listener.
 */
public class FolderAdapter extends FilterableAdapter<MusicSet, FolderAdapter.FolderHolder> {

    public FolderAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public boolean matches(MusicSet set, String filter) {
        String name = MusicSetUtil.getDisplayName(set);
        // An empty filter keeps every folder. Otherwise the lower-cased name must contain the
        // filter exactly as given, so a filter with capitals never matches: the name "Rock"
        // becomes "rock" and does not contain "Rock". A folder with no name passes only the empty
        // filter.
        return filter.isEmpty() || (name != null && name.toLowerCase().contains(filter));
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(inflater.inflate(R.layout.activity_directory_set_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        holder.bind(displayItems.get(position));
    }

    class FolderHolder extends InflaterAdapter.ItemHolder<MusicSet> implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView countView;
        private MusicSet set;

        FolderHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(MusicSet set) {
            this.set = set;
            ImageLoader.displayRoundedSet(imageView, set, FolderIcons.typeIcon(-6));
            titleView.setText(MusicSetUtil.getDisplayName(set));
            countView.setText(MusicSetUtil.getMusicSetSubtitle(set));
        }

        @Override
        public void onClick(View v) {
            // The position is passed on as is, so it can be NO_POSITION while a layout is pending.
            onItemClick(set, v, getAdapterPosition());
        }
    }
}
