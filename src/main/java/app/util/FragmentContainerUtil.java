package app.util;

import android.view.View;

/**
 * Prepares the view that holds a screen's pages (fragments).
 */
public class FragmentContainerUtil {

    /**
     * Makes the container with the given id in root take the touches that its pages leave, so a
     * tap on an empty part of a page does not reach the views beneath the container.
     */
    public static void setup(View root, int containerId) {
        root.findViewById(containerId).setClickable(true);
    }
}
