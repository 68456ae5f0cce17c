package drag;

/**
 * A row holder told when a drag picks it up and when it is dropped.
 */
public interface OnItemSelectedListener {

    void onItemSelected();

    void onItemClear();
}
