package floatingbutton;

/**
 * What a list's adapter tells the floating button that follows the list's scrolling.
 */
public interface AdapterCallback {
}
