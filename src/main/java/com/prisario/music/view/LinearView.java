package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A divider line; the theme colours it through its background.
 */
public class LinearView extends View {

    public LinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
