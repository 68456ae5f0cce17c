/*
 * Checks that a SwipeMenuLayout row scrolls open by the width of its menu when swiped left, and
 * that a tap on the open row then reaches the menu. It also checks that a tap on the content of an
 * open row only closes the row. The row's scrollX is the state the test reads: 0 when closed, 80
 * when open.
 */
package com.prisario.music.view.swipemenulib;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.ViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuLayoutTest {

    @Test
    public void swipeOpensTheMenuAndCloseShutsIt() {
        ViewHost host = new ViewHost();
        List<String> clicks = new ArrayList<>();
        SwipeMenuLayout row = new SwipeMenuLayout(host.activity, null);
        View content = new View(host.activity);
        content.setOnClickListener(v -> clicks.add("content"));
        View delete = new View(host.activity);
        delete.setOnClickListener(v -> clicks.add("delete"));
        // The first child is the content, as wide as the 300px row, and the second is an 80px menu
        // that lies beyond it and is revealed by scrolling.
        row.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        row.addView(delete, new ViewGroup.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT));
        host.show(row, 300, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A 100px drag to the left opens the row to 80, the menu's width, not to the full drag
        // distance.
        host.drag(row, 250, 30, 150, 30, 100);
        assertEquals(80, row.getScrollX());
        // With a scroll of 80 the content covers screen x 0 to 220 and the menu covers 220 to 300,
        // so x 260 lands on the delete view.
        host.tap(row, 260, 30);
        assertEquals("[delete]", clicks.toString());

        row.close();
        // The scroll reads 0 only after idling, so close() finishes through posted work.
        host.idle();
        assertEquals(0, row.getScrollX());

        // A tap on the content of an open row closes it instead of clicking the content.
        host.drag(row, 250, 30, 150, 30, 100);
        // The first tap only closes the row, so the content listener fires on the second tap
        // alone.
        host.tap(row, 100, 30);
        assertEquals(0, row.getScrollX());
        host.tap(row, 100, 30);
        assertEquals("[delete, content]", clicks.toString());
    }
}
