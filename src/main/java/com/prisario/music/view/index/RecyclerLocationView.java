package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.recycle.MusicRecyclerView;

/**
 * A button that brings the playing row of a list into view. It shows while it is allowed to, is
 * attached to a list, holds a position inside that list and the row at that position is not on
 * screen; a click scrolls the list to the row.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private int position = RecyclerView.NO_POSITION;
    private boolean allowShown = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * Follows the given list from now on, in place of any list it followed before.
     */
    public void attachTo(MusicRecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        updateVisibility();
    }

    /**
     * Stops following the list; a list it does not follow is ignored.
     */
    public void detachFrom(MusicRecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
            updateVisibility();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Sets the adapter position of the playing row; a negative one (none playing) hides the view.
     */
    public void setPosition(int position) {
        this.position = position;
        updateVisibility();
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    /**
     * Scrolls the list so the row at the position is at its top.
     */
    @Override
    public void onClick(View v) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        setVisibility(GONE);
    }

    private void updateVisibility() {
        setVisibility(shouldShow() ? VISIBLE : GONE);
    }

    private boolean shouldShow() {
        if (!allowShown || recyclerView == null || recyclerView.getAdapter() == null
                || position < 0 || position >= recyclerView.getAdapter().getItemCount()) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int first = linearManager.findFirstCompletelyVisibleItemPosition();
            int last = linearManager.findLastCompletelyVisibleItemPosition();
            return first == RecyclerView.NO_POSITION || position < first || position > last;
        }
        return true;
    }
}
