package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A Material floating action button that takes its colours from the theme ("floatingButton" tag).
 */
public class MaterialFloatingActionButton extends FloatingActionButton {

    public MaterialFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
