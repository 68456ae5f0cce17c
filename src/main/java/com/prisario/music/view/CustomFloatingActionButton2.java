package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A Material floating action button that takes its colours from the theme ("floatingButton" tag).
 */
public class CustomFloatingActionButton2 extends FloatingActionButton {

    public CustomFloatingActionButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
