package listener;

import android.view.View;

/**
 * Told of a click on a list item: the item, the clicked view and the item's position.
 */
public interface ItemClickListener<T> {

    void onItemClick(T item, View view, int position);
}
