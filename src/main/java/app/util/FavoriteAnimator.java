package app.util;

import android.view.View;

/**
 * The bounce of a favourite (heart) button when it is tapped.
 */
public class FavoriteAnimator {

    private static final FavoriteAnimator INSTANCE = new FavoriteAnimator();

    public static FavoriteAnimator getInstance() {
        return INSTANCE;
    }

    /**
     * Grows the view by a third and shrinks it back, in 300 ms; a bounce under way starts again.
     */
    public void play(View view) {
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(150).start())
                .start();
    }
}
