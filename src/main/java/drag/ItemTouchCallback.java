package drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag reordering for an ItemTouchHelper, without swiping. Each step of a drag goes to the
 * adapter's OnItemMoveListener.onItemMove and is then shown as a move of the row; a holder that
 * is an OnItemSelectedListener is told when it is picked up and dropped.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Says which rows may be dragged, and onto which.
     */
    public interface ItemTouchConfig {

        boolean isMovable(int position);
    }

    private final ItemTouchConfig config;
    private boolean longPressDragEnabled = true;

    /**
     * With a null config every row may be dragged.
     */
    public ItemTouchCallback(ItemTouchConfig config) {
        this.config = config;
    }

    /**
     * Whether a long press starts a drag (the default); with false, drags start only from
     * ItemTouchHelper.startDrag.
     */
    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Rows move up and down, and in a grid also sideways; a row the config refuses does not move.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (config != null && !config.isMovable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * False (no move) when the target row is one the config refuses or the adapter takes no
     * moves.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (config != null && !config.isMovable(to)) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof OnItemMoveListener)) {
            return false;
        }
        ((OnItemMoveListener) adapter).onItemMove(from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof OnItemSelectedListener) {
            ((OnItemSelectedListener) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof OnItemSelectedListener) {
            ((OnItemSelectedListener) viewHolder).onItemClear();
        }
    }
}
