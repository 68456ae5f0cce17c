/*
 * Turns a list of SearchSection objects into one flat rows list that mixes sections with their
 * ListItem results, and serves the RecyclerView from it. Any change (new sections, a new key, or a
 * tap on a title) rebuilds the rows and refreshes the whole list. Each row's type comes from the
 * row object: a section is a title, and a ListItem is a song or a set according to isMusic. Songs
 * and sets share one layout and holder, which casts to SongItem or AlbumItem by the same test.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.util.MusicSetUtil;
import free.download.mp3.audio.music.R;
import image.FolderIcons;
import image.ImageLoader;
import player.PlayerController;
import theme.Theme;
import theme.ThemeManager;
import utils.IntParser;

/**
 * The search results: for each section with results, a title row (tap to expand or collapse)
 * followed by its shown results. A tap on a result or on its menu button goes to the listener.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told of a tap on a result row; view is the row or its menu button.
     */
    public interface SearchResultListener {
        /**
         * view is either the whole row or its menu button, so callers can tell them apart by id.
         */
        void onItemClick(View view, ListItem item);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_SONG = 1;
    private static final int TYPE_SET = 2;

    private final LayoutInflater inflater;
    /**
     * Section and result objects in display order; adapter positions index straight into this
     * list, so it must be rebuilt after any change to the sections.
     */
    private final List<Object> rows = new ArrayList<>();
    private List<SearchSection> sections = new ArrayList<>();
    private String searchKey = "";
    /**
     * May be null; taps are then ignored.
     */
    private SearchResultListener listener;

    public SearchResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the list the adapter itself uses; changes made to it show only after the next
     * setSections or key change.
     */
    public List<SearchSection> getSections() {
        return sections;
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Shows the sections, filtered by the current search key.
     */
    public void setSections(List<SearchSection> sections) {
        // The list is kept as given, and each of its sections is filtered in place.
        this.sections = sections;
        applyKey();
    }

    /**
     * Filters every section by the lower-case key; an empty key shows nothing.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
        applyKey();
    }

    /**
     * Filters before rebuilding, so the rows come from the newly filtered sections.
     */
    private void applyKey() {
        for (SearchSection section : sections) {
            section.filter(searchKey);
        }
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        for (SearchSection section : sections) {
            // A section gets a row when getAllItems is non-empty, so its title can show even when
            // none of its results are displayed.
            if (!section.getAllItems().isEmpty()) {
                rows.add(section);
                rows.addAll(section.getDisplayItems());
            }
        }
        // A full refresh: every position is rebound and no item animations run.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        // For example, rows [section, song, set] give types 0, 1 and 2.
        return row instanceof SearchSection ? TYPE_TITLE : ((ListItem) row).isMusic() ? TYPE_SONG : TYPE_SET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.fragment_search_title, parent, false));
        }
        // Song and set rows both use the result layout; bind tells them apart.
        return new ResultHolder(inflater.inflate(R.layout.fragment_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder class chosen in onCreateViewHolder decides the cast; this holds as long as
        // getItemViewType and rows agree.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).bind((SearchSection) row);
        } else {
            ((ResultHolder) holder).bind((ListItem) row);
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final ImageView arrowView;
        private SearchSection section;

        TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_title_text);
            arrowView = itemView.findViewById(R.id.search_title_arrow);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(SearchSection section) {
            this.section = section;
            // The count is of all items in the section, not only the shown ones; 12 results with
            // fewer shown still read "Title (12)".
            titleView.setText(titleView.getContext().getString(section.getTitleRes()) + " (" + section.getAllItems().size() + ")");
            // The arrow is turned 90 degrees when the section is expanded.
            arrowView.setRotation(section.isExpanded() ? 90 : 0);
        }

        @Override
        public void onClick(View v) {
            section.setExpanded(!section.isExpanded());
            // Toggles the section and rebuilds the rows without filtering again, since the key has
            // not changed.
            buildRows();
        }
    }

    private class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView artistView;
        private ListItem item;

        ResultHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            // The row and its menu button share one listener; the view passed on tells which was
            // tapped.
            itemView.findViewById(R.id.music_item_menu).setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        /**
         * A song shows its title and artist, the playing song's title in the theme colour; a set
         * shows its name and counts.
         */
        void bind(ListItem item) {
            this.item = item;
            if (item.isMusic()) {
                Music music = ((SongItem) item).getMusic();
                ImageLoader.displayTrackThumbnail(albumView, music, 2);
                titleView.setText(music.getTitle());
                artistView.setText(music.getArtist());
                Theme theme = ThemeManager.getInstance().getTheme();
                // Checks whether the player's current track is this one. The colour is set on
                // every bind because holders are reused.
                boolean playing = IntParser.isSameMusic(PlayerController.getInstance().getCurrentMusic(), music);
                titleView.setTextColor(playing ? theme.getThemeColor() : theme.getTextColor());
            } else {
                MusicSet set = ((AlbumItem) item).getMusicSet();
                ImageLoader.displayRoundedSet(albumView, set, FolderIcons.typeIcon(set.getId()));
                titleView.setText(MusicSetUtil.getDisplayName(set));
                artistView.setText(MusicSetUtil.getMusicSetSubtitle(set));
                // Reset to the plain text colour so a holder reused from the playing song does not
                // keep the theme colour.
                titleView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
