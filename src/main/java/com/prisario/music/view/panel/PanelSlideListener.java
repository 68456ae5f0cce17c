package com.prisario.music.view.panel;

import android.view.View;
import android.view.ViewGroup;

/**
 * Cross-fades the two parts of a SlidingUpPanelLayout's panel as it slides: the panel's first
 * child (shown collapsed) fades out and its second child (shown expanded) fades in. A part that is
 * fully faded is made invisible, so it takes no touches.
 */
public class PanelSlideListener {

    private final SlidingUpPanelLayout layout;

    public PanelSlideListener(SlidingUpPanelLayout layout) {
        this.layout = layout;
    }

    /**
     * Called with 0 when the panel is collapsed, 1 when it is expanded, and the fraction between
     * while it moves.
     */
    public void onPanelSlide(float slideOffset) {
        View panel = layout.getPanel();
        if (!(panel instanceof ViewGroup) || ((ViewGroup) panel).getChildCount() < 2) {
            return;
        }
        View collapsedPart = ((ViewGroup) panel).getChildAt(0);
        View expandedPart = ((ViewGroup) panel).getChildAt(1);
        collapsedPart.setAlpha(1 - slideOffset);
        collapsedPart.setVisibility(slideOffset < 1 ? View.VISIBLE : View.INVISIBLE);
        expandedPart.setAlpha(slideOffset);
        expandedPart.setVisibility(slideOffset > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
