/*
 * Keeps the full item list alongside a filtered displayItems list, which is what the base adapter
 * shows. setItems and setFilter both rebuild displayItems by testing each item with the subclass's
 * matches, then notify the view and call onDataChanged.
 */
package adapter;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableAdapter<E, T extends InflaterAdapter.ItemHolder<E>> extends InflaterAdapter<E, T> {
    protected List<E> items;
    protected String filter;

    public FilterableAdapter(LayoutInflater inflater) {
        super(inflater);
        this.filter = "";
        this.displayItems = new ArrayList<E>();
    }

    public String getFilter() {
        return filter;
    }

    public abstract boolean matches(E item, String filter);

    public void setFilter(String filter) {
        // A null filter is stored as the empty string, so this class never passes null to matches.
        this.filter = filter == null ? "" : filter;
        // Until setItems has been called there is nothing to filter, so a new filter only takes
        // effect at the next setItems.
        if (this.items != null) {
            this.displayItems.clear();
            for (E item : this.items) {
                if (matches(item, this.filter)) {
                    this.displayItems.add(item);
                }
            }
            notifyDataSetChanged();
            onDataChanged();
        }
    }

    public void setItems(List<E> items) {
        this.items = items;
        this.displayItems.clear();
        if (this.items != null) {
            for (E item : this.items) {
                if (matches(item, this.filter)) {
                    this.displayItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
        onDataChanged();
    }
}
