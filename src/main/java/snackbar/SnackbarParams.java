package snackbar;

import android.view.Gravity;

/**
 * Where a snackbar sits: its gravity in the screen's content and its distance in pixels above
 * the bottom edge.
 */
public class SnackbarParams {

    int gravity = Gravity.BOTTOM;
    int offsetY;

    public SnackbarParams setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SnackbarParams setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
