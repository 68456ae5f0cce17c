package util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an input view.
 */
public class KeyboardUtils {

    /**
     * Focuses the view and shows the keyboard for it. Both happen once the view is attached to a
     * window, so this may be called while a screen or dialog is being built.
     */
    public static void showKeyboard(final View view, Context context) {
        final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                manager.showSoftInput(view, 0);
            }
        });
    }

    /**
     * Hides the keyboard from the view's window; nothing happens when it is not shown.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
