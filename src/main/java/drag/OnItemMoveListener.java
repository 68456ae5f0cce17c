package drag;

/**
 * An adapter whose rows can be dragged: told each step of a drag, from one adapter position to
 * the next.
 */
public interface OnItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
