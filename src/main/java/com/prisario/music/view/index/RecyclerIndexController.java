package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.PositionMapper;
import app.util.MusicPreferences;

/**
 * Joins a list to its index bar. The bar gets one letter per run of items whose names start with
 * it (A to Z, "#" for anything else); a letter picked on the bar scrolls the list to its first
 * item, and scrolling the list marks the letter of the top item. A list that is not ordered by
 * those names (a letter in two places) or that gives fewer than two letters hides the bar.
 */
public class RecyclerIndexController {

    private final MusicRecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    private final List<String> sections = new ArrayList<>();
    /**
     * Data position of the first item of each section, ascending.
     */
    private final List<Integer> sectionStarts = new ArrayList<>();
    private PositionMapper positionMapper;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            refresh();
        }
    };

    public RecyclerIndexController(MusicRecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        recyclerView.addOnScrollListener(scrollListener);
        indexBar.setOnIndexSelectedListener(this::scrollToSection);
        indexBar.setVisibility(View.GONE);
    }

    /**
     * Maps data positions to adapter positions for a list whose adapter adds rows (headers, ads).
     */
    public void setPositionMapper(PositionMapper positionMapper) {
        this.positionMapper = positionMapper;
    }

    /**
     * Indexes the songs of the set by the name the set is sorted by: the artist or the album when
     * its sort is "artist" or "album", the title otherwise.
     */
    public void bind(MusicSet musicSet, List<Music> musics) {
        String sort = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
        List<String> names = new ArrayList<>();
        if (musics != null) {
            for (Music music : musics) {
                names.add("artist".equals(sort) ? music.getArtist() : "album".equals(sort) ? music.getAlbum() : music.getTitle());
            }
        }
        setNames(names);
    }

    /**
     * Indexes a list of sets (albums, artists, folders or genres: setId tells which) by name.
     */
    public void update(int setId, List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        if (sets != null) {
            for (MusicSet set : sets) {
                names.add(set.getName());
            }
        }
        setNames(names);
    }

    /**
     * Marks the letter of the item now at the top of the list, as after a scroll or a change of
     * layout manager.
     */
    public void refresh() {
        if (sections.isEmpty()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int adapterPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int dataPosition = positionMapper != null ? positionMapper.toDataPosition(adapterPosition) : adapterPosition;
        int index = 0;
        while (index + 1 < sectionStarts.size() && sectionStarts.get(index + 1) <= dataPosition) {
            index++;
        }
        indexBar.setCurrentIndex(index);
    }

    /**
     * Stops following the list; the bar no longer scrolls it.
     */
    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        indexBar.setOnIndexSelectedListener(null);
    }

    private void setNames(List<String> names) {
        sections.clear();
        sectionStarts.clear();
        for (int i = 0; i < names.size(); i++) {
            String section = getSection(names.get(i));
            int last = sections.size() - 1;
            if (last >= 0 && sections.get(last).equals(section)) {
                continue;
            }
            if (sections.contains(section)) {
                sections.clear();
                sectionStarts.clear();
                break;
            }
            sections.add(section);
            sectionStarts.add(i);
        }
        if (sections.size() < 2) {
            sections.clear();
            sectionStarts.clear();
        }
        indexBar.setSections(sections);
        indexBar.setVisibility(sections.isEmpty() ? View.GONE : View.VISIBLE);
        refresh();
    }

    /**
     * The upper-case first letter A to Z of the trimmed name, else "#" (also for an empty name).
     */
    private static String getSection(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (!trimmed.isEmpty()) {
            char c = Character.toUpperCase(trimmed.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    private void scrollToSection(int index) {
        int dataPosition = sectionStarts.get(index);
        int adapterPosition = positionMapper != null ? positionMapper.toAdapterPosition(dataPosition) : dataPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(adapterPosition, 0);
        } else {
            recyclerView.scrollToPosition(adapterPosition);
        }
    }
}
