/*
 * Exercises two pager pairs on a 300 by 100 view: ViewPager with RecyclingPagerAdapter, and
 * LoopViewPager with LoopPagerAdapter. Each test records page-selected events in heard and tags
 * each one by whether a swipe or a call caused it. pages holds the text each page should show, so
 * editing it and notifying the adapter tests rebinding. Swipes are 260px drags in 100ms through
 * ViewHost, and the assertions show they are enough to change the page.
 */
package com.prisario.music.view.viewpager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.prisario.music.ViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    private final ViewHost host = new ViewHost();
    /**
     * These fields are fresh for each test method, so the two tests share neither events nor page
     * text.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<String> pages = new ArrayList<>(Arrays.asList("A", "B", "C"));

    /**
     * A swipe from right to left across the pager, to the next page.
     */
    private void swipeLeft(View pager) {
        host.drag(pager, 280, 50, 20, 50, 100);
    }

    private void swipeRight(View pager) {
        // The mirror of swipeLeft, which moves back one page.
        host.drag(pager, 20, 50, 280, 50, 100);
    }

    @Test
    public void viewPagerPagesWithItsAdapter() {
        ViewPager pager = host.show(new ViewPager(host.activity, null), 300, 100);
        RecyclingPagerAdapter adapter = new RecyclingPagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public ViewHolder createItem(int position) {
                // createItem only makes an empty view; the text comes from bindItem, which reads
                // the holder's current position.
                return new ViewHolder(new TextView(host.activity));
            }

            @Override
            public void bindItem(ViewHolder holder) {
                ((TextView) holder.itemView).setText(pages.get(holder.getPosition()));
            }

            @Override
            public boolean isItemChanged(ViewHolder holder) {
                // A holder counts as changed when its text no longer matches pages, so after an
                // edit only the stale holders need binding.
                return !pages.get(holder.getPosition()).equals(((TextView) holder.itemView).getText().toString());
            }
        };
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position, boolean byUser) {
                heard.add(position + (byUser ? " by user" : " by code"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(adapter);
        // Idling lets the pager lay out its pages before the first swipe.
        host.idle();

        swipeLeft(pager);
        pager.setCurrentItem(2);
        // The swipe from page 0 reports 1 with byUser true, and setCurrentItem reports 2 with
        // byUser false.
        assertEquals(Arrays.asList("1 by user", "2 by code"), heard);

        // A changed page is bound again in its holder; the pager keeps its place.
        pages.set(2, "Z");
        adapter.notifyDataSetChanged();
        // notifyDataSetChanged leaves the current item at 2.
        assertEquals(2, pager.getCurrentItem());
        // Every active holder must show what pages now holds, so the holder for page 2 shows Z.
        for (RecyclingPagerAdapter.ViewHolder holder : adapter.getActiveHolders()) {
            assertEquals(pages.get(holder.getPosition()), ((TextView) holder.itemView).getText().toString());
        }
    }

    @Test
    public void loopViewPagerWrapsFromTheLastPageToTheFirst() {
        LoopViewPager pager = host.show(new LoopViewPager(host.activity, null), 300, 100);
        pager.setAdapter(new LoopPagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public ViewHolder createViewHolder(int position) {
                return new ViewHolder(new TextView(host.activity));
            }

            @Override
            public boolean needsUpdate(ViewHolder viewHolder) {
                // This always returns true, so every holder is updated whenever the adapter
                // checks, not only the changed ones.
                return true;
            }

            @Override
            public void updateItem(ViewHolder viewHolder) {
                ((TextView) viewHolder.itemView).setText(pages.get(viewHolder.getPosition()));
            }
        });
        pager.addOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position, boolean byUser) {
                heard.add(position + (byUser ? " by swipe" : " by code"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        host.idle();

        // Jumps without a swipe to the last of three pages, so that the next swipe left tests the
        // wrap.
        pager.setCurrentItem(2, false);
        swipeLeft(pager);
        swipeLeft(pager);
        swipeRight(pager);
        swipeRight(pager);
        // From 2, a swipe left wraps to 0, the next left goes to 1, a right returns to 0, and a
        // second right wraps back to 2. Only the first event comes from code.
        assertEquals(Arrays.asList("2 by code", "0 by swipe", "1 by swipe", "0 by swipe", "2 by swipe"), heard);
    }
}
