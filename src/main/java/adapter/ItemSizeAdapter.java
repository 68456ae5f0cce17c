package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows are at least as tall as getItemSize gives for their view type.
 */
public abstract class ItemSizeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The least height in pixels of a row of the given view type.
     */
    protected abstract int getItemSize(int viewType);

    /**
     * Sets the row's least height before the list measures it.
     */
    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        holder.itemView.setMinimumHeight(getItemSize(holder.getItemViewType()));
    }
}
