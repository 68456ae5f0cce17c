/*
 * A theme variant with a fixed dark look and no background image. It reports type 99, which
 * CustomColorThemeFactory.getTheme maps back to DarkTheme. The light, translucent and white flags
 * are all false, and the night-mode flags are true. Background and colour drawables are one solid
 * colour, and both popup drawables use the same night resource.
 */
package app.skin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import free.download.mp3.audio.music.R;

import resources.DrawableLoader;
import common.AppContext;
import utils.IntParser;

public class DarkTheme extends GradientColorTheme {

    @Override
    public boolean initAsync(Context context) {
        // There is no picture to prepare, so initialisation reports success at once.
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isNightMode() {
        return true;
    }

    @Override
    public Drawable getPopupDrawable() {
        return DrawableLoader.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    /**
     * Equality uses picturePath alone, so two DarkTheme objects with the same path are equal
     * whatever their colours. A GradientColorTheme that is not a DarkTheme never equals one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DarkTheme)) {
            return false;
        }
        DarkTheme darkTheme = (DarkTheme) o;
        return IntParser.isEqual(picturePath, darkTheme.picturePath);
    }


    @Override
    public boolean isBlueTheme() {
        return true;
    }

    @Override
    public int getType() {
        // Must stay 99; setTheme stores this value and getTheme uses it to restore a DarkTheme.
        return 99;
    }

    @Override
    public int hashCode() {
        // Hashes only picturePath, with null mapping to 0, which keeps the hash consistent with
        // equals.
        return picturePath != null ? picturePath.hashCode() : 0;
    }

    @Override
    public Drawable getDrawable() {
        return DrawableLoader.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isColorLight() {
        return false;
    }

    @Override
    public String toString() {
        return "DarkTheme{" +
                "mThemeColor=" + themeColor +
                ", mThumbPath='" + thumbPath + '\'' +
                ", mThumbRes=" + thumbRes +
                ", mPicturePath='" + picturePath + '\'' +
                ", mPictureFrom=" + pictureFrom +
                '}';
    }

    @Override
    public boolean isLight() {
        return false;
    }

    @Override
    public boolean isWhiteTheme() {
        return false;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public Drawable getColorDrawable() {
        return new ColorDrawable(0xff222222);
    }

}
