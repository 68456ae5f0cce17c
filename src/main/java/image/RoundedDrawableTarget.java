package image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import util.ViewUtils;
import theme.ThemeManager;

/**
 * Shows a translucent rounded background while no bitmap is shown, and removes it once a bitmap
 * arrives.
 */
public class RoundedDrawableTarget extends l2.b_2 {

    private GradientDrawable nightBackground = new GradientDrawable();
    private GradientDrawable dayBackground;

    public RoundedDrawableTarget(ImageView imageView, float radius) {
        super(imageView);
        // Both backgrounds are built once per target with the same corner radius.
        nightBackground.setColor(0x1a000000);
        nightBackground.setCornerRadius(radius);
        dayBackground = new GradientDrawable();
        dayBackground.setColor(0x1affffff);
        dayBackground.setCornerRadius(radius);
    }

    @Override
    public void g(Drawable drawable) {
        super.g(drawable);
        // Night mode is read at call time, so a theme switch shows on the next state change.
        ViewUtils.setBackground(c, ThemeManager.getInstance().getTheme().isNightMode() ? nightBackground : dayBackground);
    }

    @Override
    public void h(Drawable drawable) {
        super.h(drawable);
        ViewUtils.setBackground(c, ThemeManager.getInstance().getTheme().isNightMode() ? nightBackground : dayBackground);
    }

    @Override
    public void j(Drawable drawable) {
        super.j(drawable);
        ViewUtils.setBackground(c, ThemeManager.getInstance().getTheme().isNightMode() ? nightBackground : dayBackground);
    }

    @Override
    public void e(Bitmap resource, m2.b_2<? super Bitmap> transition) {
        super.e(resource, transition);
        // A delivered bitmap drops the background so it does not show around the rounded corners.
        ViewUtils.setBackground(c, null);
    }
}
