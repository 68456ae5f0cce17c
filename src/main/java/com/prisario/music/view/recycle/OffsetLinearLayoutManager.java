package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose vertical scroll offset is the exact pixel distance scrolled, summed
 * from the heights of the rows above the first visible one, so rows of different heights give a
 * true offset. The state argument is not needed and may be null.
 */
public class OffsetLinearLayoutManager extends LinearLayoutManager {

    /**
     * Height of each row seen so far, by adapter position.
     */
    private final SparseIntArray heights = new SparseIntArray();

    public OffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Returns 0 while no row is laid out. A row above that was never laid out counts 0.
     */
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            heights.put(getPosition(child), getDecoratedMeasuredHeight(child));
        }
        int firstPosition = findFirstVisibleItemPosition();
        View first = findViewByPosition(firstPosition);
        if (first == null) {
            return 0;
        }
        int offset = getPaddingTop() - getDecoratedTop(first);
        for (int i = 0; i < firstPosition; i++) {
            offset += heights.get(i);
        }
        return offset;
    }
}
