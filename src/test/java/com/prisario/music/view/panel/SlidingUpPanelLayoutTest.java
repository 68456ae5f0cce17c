/*
 * Drives a SlidingUpPanelLayout with touch drags and back presses, then checks where its panel
 * rests and which panel children PanelSlideListener shows. The test adds a content view and then a
 * panel that holds a 50px mini player and a controls view. Each check reads the panel's top edge
 * and the visibility of the two children after a gesture has settled.
 */
package com.prisario.music.view.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.prisario.music.ViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingUpPanelLayoutTest {

    @Test
    public void dragExpandsAndBackCollapsesFirst() {
        ViewHost host = new ViewHost();
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(host.activity, null);
        layout.addView(new FrameLayout(host.activity));
        FrameLayout panel = new FrameLayout(host.activity);
        View miniPlayer = new View(host.activity);
        View controls = new View(host.activity);
        panel.addView(miniPlayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50));
        panel.addView(controls);
        layout.addView(panel);
        host.show(layout, 300, 400);
        layout.addPanelSlideListener(new PanelSlideListener(layout));

        // Collapsed, only the 50px mini player shows, at the bottom.
        assertEquals(350, panel.getTop());
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // A 275px upward drag in 200ms leaves the panel at the top, with the mini player hidden
        // and the controls shown.
        host.drag(layout, 150, 375, 150, 100, 200);
        assertEquals(0, panel.getTop());
        assertEquals(View.INVISIBLE, miniPlayer.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());

        // Back returns true while there is an expanded panel to collapse; the collapse settles
        // only after idling. A second back, with nothing left to collapse, returns false.
        assertTrue(layout.handleBackPressed());
        host.idle();
        assertEquals(350, panel.getTop());
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertFalse(layout.handleBackPressed());

        // A short slow pull falls back.
        host.drag(layout, 150, 375, 150, 330, 2000);
        // A 45px pull spread over 2000ms ends back at 350, so neither its distance nor its speed
        // was enough to expand the panel.
        assertEquals(350, panel.getTop());
    }
}
