package app.search;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A titled group of search results (songs, albums, artists or folders). Only items that match the
 * search key are results; an empty key matches nothing. A collapsed section shows no rows under
 * its title.
 */
public class SearchSection {

    private final int titleRes;
    private final List<ListItem> items = new ArrayList<>();
    private final List<ListItem> results = new ArrayList<>();
    private boolean expanded;

    public SearchSection(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setMusicList(List<Music> musics) {
        items.clear();
        for (Music music : musics) {
            items.add(new SongItem(music));
        }
    }

    public void setMusicSetList(List<MusicSet> sets) {
        items.clear();
        for (MusicSet set : sets) {
            items.add(new AlbumItem(set));
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Keeps the items that match the lower-case key as the results.
     */
    public void filter(String key) {
        results.clear();
        if (key == null || key.isEmpty()) {
            return;
        }
        for (ListItem item : items) {
            if (item.matches(key)) {
                results.add(item);
            }
        }
    }

    /**
     * Every result, shown or not.
     */
    public List<ListItem> getAllItems() {
        return results;
    }

    /**
     * The results shown: all of them when expanded, none when collapsed.
     */
    public List<ListItem> getDisplayItems() {
        return expanded ? results : Collections.emptyList();
    }
}
