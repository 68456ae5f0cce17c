package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for com.prisario.appwall.AppWallSidebarAnimLayout of the maker's app wall library (not
 * served by any registry): the animated gift entry of the side menu. Here a plain FrameLayout that
 * shows its children without animation.
 */
public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts the entry's animation; there is none here.
     */
    public void refreshAnimation() {
    }
}
