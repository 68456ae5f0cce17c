package adapter;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listener.ItemClickListener;

/**
 * An adapter over displayItems, one row each, with the inflater its rows are built with. Holders
 * report clicks through onItemClick, which passes them to the item click listener.
 */
public abstract class InflaterAdapter<E, T extends InflaterAdapter.ItemHolder<E>> extends RecyclerView.Adapter<T> {

    protected final LayoutInflater inflater;
    protected List<E> displayItems;
    private ItemClickListener<E> itemClickListener;

    public InflaterAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * The number of displayItems; 0 while there are none.
     */
    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    public void setItemClickListener(ItemClickListener<E> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Passes the click to the item click listener, if one is set.
     */
    protected void onItemClick(E item, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, view, position);
        }
    }

    /**
     * Called after displayItems were rebuilt; does nothing here.
     */
    protected void onDataChanged() {
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public static class ItemHolder<E> extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
