package theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import free.download.mp3.audio.music.R;

/**
 * The colours, drawables and flags that screens are styled with. A light theme has a light
 * background with dark text; every other theme has light text.
 */
public abstract class Theme {

    /**
     * 1 for a colour preset, 2 for a picture, 99 for the dark (night) theme.
     */
    public abstract int getType();

    /**
     * The accent colour: selected states, progress, buttons.
     */
    public abstract int getThemeColor();

    /**
     * The accent colour the theme came with, before the user picked another.
     */
    public abstract int getMainColor();

    public abstract Drawable getBackgroundDrawable();

    /**
     * The background of popup menus and menu dialogs.
     */
    public abstract Drawable getPopupDrawable();

    /**
     * The colour laid over the background picture.
     */
    public abstract int getOverlayColor();

    public abstract int getDividerColor();

    public abstract boolean isLight();

    public abstract boolean isLightTheme();

    public abstract boolean isDarkTheme();

    public abstract boolean isBlueTheme();

    public abstract boolean isWhiteTheme();

    /**
     * Whether the background shows through the bars.
     */
    public abstract boolean isTranslucent();

    public abstract boolean isNightMode();

    /**
     * Whether the picture is one the user picked.
     */
    public abstract boolean isCustomTheme();

    /**
     * A built-in picture theme; a picture the user picked is a custom theme instead.
     */
    public boolean isPictureTheme() {
        return getType() == 2 && !isCustomTheme();
    }

    /**
     * A colour or dark theme, drawn without a picture.
     */
    public boolean isSolidTheme() {
        return getType() != 2;
    }

    public int getTextColor() {
        return isLightTheme() ? 0xde000000 : 0xffffffff;
    }

    public int getSecondaryTextColor() {
        return isLightTheme() ? 0x8a000000 : 0xb3ffffff;
    }

    public int getItemTextDisableColor() {
        return isLightTheme() ? 0x42000000 : 0x4dffffff;
    }

    public int getHintColor() {
        return isLightTheme() ? 0x61000000 : 0x80ffffff;
    }

    /**
     * Text and icons of the title bar.
     */
    public int getTitleColor() {
        return isLightTheme() ? 0xff333333 : 0xffffffff;
    }

    public int getSubtitleColor() {
        return isLightTheme() ? 0x99333333 : 0x99ffffff;
    }

    public int getIconColor() {
        return isLightTheme() ? 0x99000000 : 0xccffffff;
    }

    /**
     * The ripple over a pressed item; also the track behind a progress.
     */
    public int getPressedColor() {
        return isLightTheme() ? 0x1a000000 : 0x33ffffff;
    }

    /**
     * The fainter ripple of dialog buttons and items.
     */
    public int getRippleColorAlt() {
        return isLightTheme() ? 0x0d000000 : 0x1affffff;
    }

    /**
     * Outlines of cards and fields.
     */
    public int getBorderColor() {
        return isLightTheme() ? 0x33000000 : 0x4dffffff;
    }

    /**
     * A solid colour standing for the background, e.g. behind pictures still loading.
     */
    public int getBackgroundColor() {
        return isLightTheme() ? 0xfff5f5f5 : 0xff222222;
    }

    /**
     * The colour of the title and navigation bars.
     */
    public int getBarColor() {
        return isLightTheme() ? 0xffffffff : 0xff222222;
    }

    public int getCoverPlaceholderColor() {
        return isLightTheme() ? 0x0d000000 : 0x1affffff;
    }

    /**
     * The title bar background: see-through on translucent themes, the bar colour otherwise.
     */
    public Drawable getTitleBackground() {
        return new ColorDrawable(isTranslucent() ? Color.TRANSPARENT : getBarColor());
    }

    public int getDialogTitleColor() {
        return isLightTheme() ? 0xde000000 : 0xffffffff;
    }

    public int getDialogMessageColor() {
        return isLightTheme() ? 0x8a000000 : 0xb3ffffff;
    }

    /**
     * Titles of dialogs that slide up from the bottom.
     */
    public int getDialogBottomTitleColor() {
        return isLightTheme() ? 0xff333333 : 0xfff2f2f2;
    }

    public int getDialogBottomMessageColor() {
        return isLightTheme() ? 0x99333333 : 0x99f2f2f2;
    }

    public int getDialogHintColor() {
        return isLightTheme() ? 0x4d000000 : 0x4dffffff;
    }

    /**
     * The activity style the screens are created with.
     */
    public int getThemeResId() {
        return R.style.AppTheme;
    }

    /**
     * 1 asks for dark status bar icons (light themes), 0 for light ones.
     */
    public int getStatusBarStyle() {
        return isLightTheme() ? 1 : 0;
    }
}
