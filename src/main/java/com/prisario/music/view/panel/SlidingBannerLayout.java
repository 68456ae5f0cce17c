package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that holds the player as a banner over the screen; hiding slides it down out of
 * sight and then removes it from the layout.
 */
public class SlidingBannerLayout extends FrameLayout {

    private static final int HIDE_DURATION = 250;

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slides the banner down by its own height, then makes it GONE. Nothing happens if it is
     * already gone.
     */
    public void hide() {
        if (getVisibility() == GONE) {
            return;
        }
        animate().translationY(getHeight()).setDuration(HIDE_DURATION).withEndAction(() -> {
            setVisibility(GONE);
            setTranslationY(0);
        });
    }
}
