/*
 * Checks that LyricView picks and scrolls to the lyric line for the playing time plus an offset.
 * Lines start at 0, 5000, 10000 and 15000 ms, and each check reads currentLine and the scroll
 * position after setCurrentTime or setTimeOffset.
 */
package com.prisario.music.model.lrc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.music.ViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {

    @Test
    public void showsTheLineForThePlayingTimeAndOffset() {
        ViewHost host = new ViewHost();
        LyricView view = host.show(new LyricView(host.activity, null), 300, 400);
        view.setLines(Arrays.asList(new LyricView.Line(0, "one"), new LyricView.Line(5000, "two"),
                new LyricView.Line(10000, "three"), new LyricView.Line(15000, "four")));
        assertTrue(view.isLyricShown());

        // 6000 lies between 5000 and 10000, so the second line (index 1) is current.
        view.setCurrentTime(6000);
        assertEquals(1, view.currentLine);
        int secondLineScroll = view.getScrollY();
        view.setCurrentTime(12000);
        assertEquals(2, view.currentLine);
        int thirdLineScroll = view.getScrollY();
        assertTrue(thirdLineScroll > secondLineScroll);

        // A positive offset shows lines earlier: 12000 + 4000 is in the fourth line.
        view.setTimeOffset(4000);
        assertEquals(3, view.currentLine);
        // Lines are evenly spaced, so the fourth line's scroll is one step past the third: third +
        // (third - second).
        assertEquals(2 * thirdLineScroll - secondLineScroll, view.getScrollY());
        // 12000 - 8000 = 4000, before the 5000 line, so the first line is current.
        view.setTimeOffset(-8000);
        assertEquals(0, view.currentLine);
        int firstLineScroll = view.getScrollY();

        // Before the first line nothing is highlighted and the first line stays in the middle.
        view.setCurrentTime(7000);
        assertEquals(-1, view.currentLine);
        assertEquals(firstLineScroll, view.getScrollY());
        view.setTimeOffset(0);
        // With no offset, 7000 falls in the second line again, so the scroll comes back to its
        // earlier value.
        assertEquals(secondLineScroll, view.getScrollY());
    }
}
