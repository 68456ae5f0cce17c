/*
 * Receives the new number of selected items after a selection change.
 */
package adapter;

public interface SelectionCountListener {
    void onCountChanged(int count);
}
