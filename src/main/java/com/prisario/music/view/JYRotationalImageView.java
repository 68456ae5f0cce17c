package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The turning album cover of the sound effect pages.
 */
public class JYRotationalImageView extends RotationalView {

    public JYRotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
