package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for com.prisario.appwall.AppWallAnimLayout of the maker's app wall library (not served
 * by any registry): the animated frame around the app wall entry. Here a plain FrameLayout that
 * shows its children without animation.
 */
public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
