/*
 * Keeps an optional empty view in step with the adapter's item count. setAdapter moves one data
 * observer from the old adapter to the new one. Each change, insert or remove notice, and each
 * call to setEmptyView or setAdapter, recomputes whether the view shows.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view while its adapter holds no item.
 */
public class MusicRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Inserts and removes change the count and a full change may, so each of these re-checks
     * emptiness; range updates and moves leave the count as it was.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is shown while the adapter is set and empty, and hidden otherwise. Null removes it.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter must be read before super.setAdapter replaces it, or the observer would
        // stay registered there and keep toggling the empty view for a list no longer shown.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            // A null adapter hides the view, so a list with no adapter yet shows neither rows nor
            // the empty message.
            emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
