package util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Builds backgrounds in code: plain and rounded shapes, outlines, pressed ripples and seek bar
 * tracks. Colours are ARGB ints, radii and widths are pixels. Every call returns a new drawable,
 * so views never share one mutable background.
 */
public class DrawableUtils {

    /**
     * A rectangle in normalColor that shows a ripple of rippleColor when pressed. The ripple stays
     * inside the view's bounds; a normalColor of 0 keeps the view transparent until pressed.
     */
    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), new ColorDrawable(normalColor),
                new ColorDrawable(Color.WHITE));
    }

    /**
     * A ripple of rippleColor that is not clipped to the view's bounds (for icon buttons). A
     * normalColor of 0 draws nothing at rest; any other colour fills the view and then bounds the
     * ripple to it.
     */
    public static Drawable createBorderlessRipple(int normalColor, int rippleColor) {
        Drawable content = normalColor == Color.TRANSPARENT ? null : new ColorDrawable(normalColor);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, null);
    }

    /**
     * A rounded rectangle in color that shows a ripple of pressedColor, clipped to the same corners,
     * when pressed.
     */
    public static Drawable createRoundedSelector(int color, int pressedColor, float radius) {
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), createRoundRect(radius, color),
                createRoundRect(radius, Color.WHITE));
    }

    /**
     * A rectangle filled with color, its corners rounded by radius (0 gives square corners).
     */
    public static GradientDrawable createRoundRect(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A rounded rectangle filled with color and outlined by a 1dp line of strokeColor.
     */
    public static GradientDrawable createRoundedDrawable(int color, int strokeColor, float radius) {
        GradientDrawable drawable = createRoundRect(radius, color);
        int strokeWidth = Math.round(Resources.getSystem().getDisplayMetrics().density);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A rounded rectangle filled with fillColor and outlined by a line of strokeWidth pixels in
     * strokeColor. A fillColor of 0 gives an outline only.
     */
    public static GradientDrawable createRoundRectStroke(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = createRoundRect(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * An outlined button: a transparent rounded rectangle with a line of strokeWidth pixels in
     * strokeColor, showing a ripple of pressedColor inside the corners when pressed.
     */
    public static Drawable createStrokeSelector(float radius, int strokeWidth, int strokeColor, int pressedColor) {
        return new RippleDrawable(ColorStateList.valueOf(pressedColor),
                createRoundRectStroke(radius, strokeWidth, strokeColor, Color.TRANSPARENT),
                createRoundRect(radius, Color.WHITE));
    }

    /**
     * A seek bar or progress bar drawable: layer android.R.id.background is the track in
     * trackColor, layer android.R.id.progress the filled part in progressColor, both with corners
     * rounded by radius (0 gives square ends).
     */
    public static LayerDrawable createProgressDrawable(int trackColor, int progressColor, float radius) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                createRoundRect(radius, trackColor), createRoundRect(radius, progressColor)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * A rounded rectangle in color lifted over a shadow of shadowColor that shows dy pixels below
     * its bottom edge.
     */
    public static LayerDrawable createShadowDrawable(float radius, int dy, int color, int shadowColor) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                createRoundRect(radius, shadowColor), createRoundRect(radius, color)});
        drawable.setLayerInset(0, 0, dy, 0, 0);
        drawable.setLayerInset(1, 0, 0, 0, dy);
        return drawable;
    }
}
