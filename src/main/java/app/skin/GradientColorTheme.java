/*
 * Supplies a theme whose background is a two-color diagonal gradient, picked from ten numbered
 * presets by applyType, which fills startColor, endColor and baseColor. Two presets are recognized
 * by comparing startColor with fixed values. Those two checks drive the dark and light queries,
 * the shadow, divider and overlay choices. baseColor alone backs the flat drawable and the
 * lightness test, while the gradient uses the start and end colors. Copies and clones take the
 * three colors over after the base class has made its own copy.
 */
package app.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import common.Logger;

import app.theme.DrawableWrapper;

import app.util.ColorBlend;

public class GradientColorTheme extends ColorThemeBase {

    /**
     * Top-right color of the gradient, and the value that isWhiteTheme and isBlueTheme compare
     * against fixed constants.
     */
    private int startColor;
    private int endColor;
    /**
     * Single color behind getColorDrawable and isColorLight. For presets 0 and 1 it equals
     * startColor.
     */
    private int baseColor;

    public int getEndColor() {
        return endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    public boolean initAsync(Context context) {
        if (Logger.DEBUG)
            Log.e("GradientColorTheme", "initAsync");
        // Nothing is loaded here, so success is reported at once.
        return true;
    }

    @Override
    public boolean isDarkTheme() {
        return isBlueTheme();
    }

    @Override
    public boolean isLightTheme() {
        return isWhiteTheme();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public ColorThemeBase copyTheme(int type, boolean colorOnly) {
        // Only type 1, the value getType returns, gets the three gradient colors copied onto the
        // base copy. Any other type gets just the base copy.
        if (type == 1) {
            GradientColorTheme copy = (GradientColorTheme) super.copyTheme(type, colorOnly);
            applyType(this.presetIndex);
            copy.startColor = this.startColor;
            copy.endColor = this.endColor;
            copy.baseColor = this.baseColor;
            return copy;
        }
        return super.copyTheme(type, colorOnly);
    }

    @Override
    public ColorThemeBase cloneTheme(boolean colorOnly) {
        GradientColorTheme copy = (GradientColorTheme) super.cloneTheme(colorOnly);
        copy.startColor = this.startColor;
        copy.endColor = this.endColor;
        copy.baseColor = this.baseColor;
        return copy;
    }

    @Override
    public void applyType(int presetIndex) {
        super.applyType(presetIndex);

        // Presets 0 and 1 set startColor equal to endColor and baseColor equal to startColor, so
        // their gradient is flat. Presets 2 to 9 set three distinct colors. Any other index leaves
        // the fields as they were, so they stay 0 if no valid preset was ever applied.
        switch (presetIndex) {
            case 0:
                startColor = endColor = 0xffffffff;
                baseColor = startColor;
                break;
            case 1:
                startColor = endColor = 0xff161415;
                baseColor = startColor;
                break;
            case 2:
                startColor = 0xff1b5c44;
                endColor = 0xff091a50;
                baseColor = 0xff12384b;
                break;
            case 3:
                startColor = 0xff02092d;
                endColor = 0xff5673af;
                baseColor = 0xff304374;
                break;
            case 4:
                startColor = 0xff540000;
                endColor = 0xffa21e1e;
                baseColor = 0xff750d0d;
                break;
            case 5:
                startColor = 0xff060c31;
                endColor = 0xffcb4943;
                baseColor = 0xff64293a;
                break;
            case 6:
                startColor = 0xff001f39;
                endColor = 0xff2778ab;
                baseColor = 0xff11476d;
                break;
            case 7:
                startColor = 0xff2e1b6d;
                endColor = 0xffae5af6;
                baseColor = 0xff6737aa;
                break;
            case 8:
                startColor = 0xff011e54;
                endColor = 0xff2db29b;
                baseColor = 0xff186978;
                break;
            case 9:
                startColor = 0xff9b2a00;
                endColor = 0xffe1974d;
                baseColor = 0xffba5a22;
                break;
            default:
                break;
        }
    }


    @Override
    public boolean isBlueTheme() {
        // True only after preset 1, since only that case sets startColor to 0xff161415. Preset 0
        // is the one isWhiteTheme matches.
        return startColor == 0xff161415;
    }

    @Override
    public boolean isWhiteTheme() {
        return startColor == 0xffffffff;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Drawable getDrawable() {
        return getColorDrawable();
    }

    @Override
    public Drawable getColorDrawable() {
        ColorDrawable colorDrawable = new ColorDrawable(baseColor);
        DrawableWrapper drawableWrapper = new DrawableWrapper(colorDrawable);
        // Only preset 1 gets the extra overlay on the flat base color.
        if (isBlueTheme())
            drawableWrapper.setOverlayColor(0x08ffffff);
        return drawableWrapper;
    }

    @Override
    public int getShadowColor() {
        if (isLight())
            return 0;
        else
            return 0x33000000;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // TR_BL runs from startColor at the top right to endColor at the bottom left.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{startColor, endColor});
        DrawableWrapper drawableWrapper = new DrawableWrapper(gradientDrawable);
        // The white preset gets 0x00ffffff and preset 1 gets 0x1a000000. Every other preset takes
        // its overlay alpha from the inherited maskAlpha, applied to black.
        drawableWrapper.setOverlayColor(isWhiteTheme() ? 0x00ffffff : isBlueTheme() ? 0x1a000000 : Color.argb(maskAlpha, 0, 0, 0));
        return drawableWrapper;
    }

    @Override
    public boolean isColorLight() {
        return ColorBlend.isLightColor(baseColor);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof GradientColorTheme))
            return false;

        if (!super.equals(obj))
            return false;

        GradientColorTheme colorTheme = (GradientColorTheme) obj;
        // Beyond the base class, equality rests only on startColor and endColor. hashCode mixes in
        // the same two fields, so equal themes hash alike.
        if (startColor != colorTheme.startColor)
            return false;
        if (endColor != colorTheme.endColor)
            return false;
        return true;
    }

    @Override
    public boolean isLight() {
        return isWhiteTheme();
    }

    @Override
    public int getDividerColor() {
        super.getDividerColor();
        // Returns 0x1a000000 for the white preset and 0x1affffff otherwise, whatever the base call
        // computed.
        if (isWhiteTheme())
            return 0x1a000000;
        return 0x1affffff;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier mixing over the same fields equals uses. Overflow simply wraps,
        // as int arithmetic does.
        result = 31 * result + startColor;
        result = 31 * result + endColor;
        return result;
    }
}
