/*
 * Checks, under Robolectric, the two views that move a MusicRecyclerView. A RecyclerIndexBar,
 * filled by RecyclerIndexController from a song list, scrolls the list to a tapped letter. A
 * RecyclerLocationView appears for an off-screen position and scrolls to it when tapped. Both
 * tests build the list through showList and read where it landed through firstVisible, so every
 * scroll check is in adapter positions. The ViewHost field supplies the activity and does the
 * sizing, tapping and idling that must happen before any view state is read.
 */
package com.prisario.music.view.index;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.ViewHost;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexViewsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and
     * activity.
     */
    private final ViewHost host = new ViewHost();

    /**
     * A list of rows 40px high, each showing one name.
     */
    private MusicRecyclerView showList(List<String> names) {
        MusicRecyclerView list = new MusicRecyclerView(host.activity, null);
        list.setLayoutManager(new LinearLayoutManager(host.activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(host.activity);
                // The fixed 40px height ties positions to pixels: row n starts at y = 40 * n.
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(names.get(position));
            }

            @Override
            public int getItemCount() {
                return names.size();
            }
        });
        // At 270 by 400 the list shows exactly ten 40px rows, positions 0 to 9 before any scroll.
        return host.show(list, 270, 400);
    }

    /**
     * The cast holds because showList always sets a LinearLayoutManager; any other layout manager
     * would throw here.
     */
    private static int firstVisible(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void indexBarJumpsTheListToALetter() {
        List<Music> musics = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Six letters with ten titles each give sixty titles, so the first D title sits at
        // position 10 * 3 = 30.
        for (char letter = 'A'; letter <= 'F'; letter++) {
            for (int i = 0; i < 10; i++) {
                Music music = new Music();
                // The A titles start with a lowercase a, which orders before B only when case is
                // ignored, so the visible bar asserted below shows that the order check ignores
                // case.
                music.setTitle((letter == 'A' ? "a" : String.valueOf(letter)) + " song " + i);
                musics.add(music);
                titles.add(music.getTitle());
            }
        }
        MusicRecyclerView list = showList(titles);
        RecyclerIndexBar bar = host.show(new RecyclerIndexBar(host.activity, null), 30, 400);
        RecyclerIndexController controller = new RecyclerIndexController(list, bar);
        controller.bind(new MusicSet(-1), musics);
        // Idling lets pending layout and posted work finish before the bar's visibility is read.
        host.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Six letters of 18px are stacked in the middle of the 400px bar, from y 146; D is the
        // fourth.
        host.tap(bar, 15, 146 + 18 * 3 + 9);
        // The tap at y = 146 + 54 + 9 = 209 hits the middle of the fourth 18px cell, and the list
        // lands on position 30, the first D title.
        assertEquals(30, firstVisible(list));

        // A list not in name order has no index.
        musics.add(musics.get(0));
        // Only the songs passed to bind change; the rows keep their sixty titles. The re-added "a
        // song 0" now follows "F song 9", which breaks the order, so the bar is hidden.
        controller.bind(new MusicSet(-1), musics);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void locationViewScrollsToTheGivenPosition() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            names.add("Row " + i);
        }
        MusicRecyclerView list = showList(names);
        RecyclerLocationView location = host.show(new RecyclerLocationView(host.activity, null), 40, 40);
        location.attachTo(list);
        // Position 3 is among the ten rows on screen, so no locator is needed and the view stays
        // gone.
        location.setPosition(3);
        assertEquals(View.GONE, location.getVisibility());

        // Position 50 is off screen, so the view shows.
        location.setPosition(50);
        assertEquals(View.VISIBLE, location.getVisibility());
        // The tap scrolls until 50 is the first visible row, and once 50 is on screen the view
        // hides again.
        host.tap(location, 20, 20);
        assertEquals(50, firstVisible(list));
        assertEquals(View.GONE, location.getVisibility());

        // With showing disallowed, scrolling back to 0 puts 50 off screen again, yet the view
        // stays gone.
        location.setAllowShown(false);
        list.scrollToPosition(0);
        host.idle();
        assertEquals(View.GONE, location.getVisibility());
    }
}
