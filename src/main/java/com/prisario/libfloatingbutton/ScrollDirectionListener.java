/*
 * Turns RecyclerView scroll deltas into up or down callbacks, ignoring any vertical step no larger
 * than the threshold, which is 0 until it is set.
 */
package com.prisario.libfloatingbutton;

import androidx.recyclerview.widget.RecyclerView;

abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {

    private int scrollThreshold;

    abstract void onScrollUp();

    abstract void onScrollDown();

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With a threshold of 8, dy 5 is ignored and dy -12 calls onScrollUp.
        boolean isSignificantDelta = Math.abs(dy) > scrollThreshold;
        if (isSignificantDelta) {
            if (dy > 0) {
                onScrollDown();
            } else {
                onScrollUp();
            }
        }
    }
}
