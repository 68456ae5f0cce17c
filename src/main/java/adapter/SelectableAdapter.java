/*
 * Adds toggle selection on top of the filtered adapter. Each item click flips the item's
 * membership in an insertion-ordered set, refreshes that row, and then runs the base click
 * handling. Every refreshAll or refreshItem also reports the current selection count to an
 * optional listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SelectableAdapter<E, T extends InflaterAdapter.ItemHolder<E>> extends FilterableAdapter<E, T> {
    /**
     * setItems and setFilter leave this set untouched, so items hidden by a filter stay selected.
     * Membership follows E's equals and hashCode.
     */
    protected final Set<E> selectedItems;
    protected SelectionCountListener selectionListener;

    public SelectableAdapter(LayoutInflater inflater) {
        super(inflater);
        this.selectedItems = new LinkedHashSet<>();
    }

    @Override
    public void refreshAll() {
        super.refreshAll();
        if (selectionListener != null) {
            selectionListener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    public void refreshItem(int position) {
        super.refreshItem(position);
        if (selectionListener != null) {
            selectionListener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    protected void onItemClick(E item, View view, int position) {
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        refreshItem(position);
        super.onItemClick(item, view, position);
    }

    public Set<E> getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isSelected(E item) {
        return selectedItems.contains(item);
    }

    public void setSelectionListener(SelectionCountListener listener) {
        this.selectionListener = listener;
    }
}
