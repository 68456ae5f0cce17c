package com.prisario.music.view;

/**
 * Even gaps of one size between the items of a grid, across and down.
 */
public class SpacingItemDecoration extends SpacingDecoration {

    public SpacingItemDecoration(int spacing) {
        super(spacing, spacing);
    }
}
