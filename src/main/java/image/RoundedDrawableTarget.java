/*
 * Glide bitmap target for an ImageView that shows a translucent rounded background while a load is
 * starting, has failed or was cleared. The background is removed once a bitmap is ready.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import util.ViewUtils;
import theme.ThemeManager;

public class RoundedDrawableTarget extends BitmapImageViewTarget {

    /**
     * Both backgrounds are built once per target, with the radius given to the constructor, and
     * are reused on every callback.
     */
    private GradientDrawable nightBackground = new GradientDrawable();
    private GradientDrawable dayBackground;

    public RoundedDrawableTarget(ImageView imageView, float radius) {
        super(imageView);
        nightBackground.setColor(0x1a000000);
        nightBackground.setCornerRadius(radius);
        dayBackground = new GradientDrawable();
        dayBackground.setColor(0x1affffff);
        dayBackground.setCornerRadius(radius);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // The theme is read at each callback, so a night-mode change takes effect on the next load
        // event.
        ViewUtils.setBackground(view, ThemeManager.getInstance().getTheme().isNightMode() ? nightBackground : dayBackground);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        ViewUtils.setBackground(view, ThemeManager.getInstance().getTheme().isNightMode() ? nightBackground : dayBackground);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        ViewUtils.setBackground(view, ThemeManager.getInstance().getTheme().isNightMode() ? nightBackground : dayBackground);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);
        // Once the bitmap is shown the background is dropped, so the tint doesn't show through
        // transparent parts of the cover.
        ViewUtils.setBackground(view, null);
    }
}
