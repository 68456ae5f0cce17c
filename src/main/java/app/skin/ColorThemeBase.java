package app.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.InputStream;

import app.theme.DrawableWrapper;
import app.util.IoUtils;
import common.AppContext;
import common.Logger;
import common.ScreenUtils;
import image.StackBlur;
import theme.Theme;
import utils.IntParser;

/**
 * A picture theme: a picture, blurred by blurRadius and darkened by the opacity (0-255), behind
 * light text, with an accent colour. The picture is an asset (pictureFrom 0), a file the user
 * picked (1) or a downloaded background (2).
 */
public class ColorThemeBase extends Theme {

    protected int themeColor;
    protected String thumbPath;
    protected int thumbRes;
    protected String picturePath;
    protected int pictureFrom;
    protected int presetIndex;
    /**
     * The opacity of the black laid over the picture.
     */
    protected int maskAlpha;

    private int themeId;
    private int mainColor;
    private int blurRadius;
    private Bitmap blurImage;

    public int getThemeId() {
        return themeId;
    }

    /**
     * Sets the id, which for a colour preset (0-9) is also the preset's index.
     */
    public void setThemeId(int themeId) {
        this.themeId = themeId;
        applyType(themeId);
    }

    /**
     * Records the preset index; subclasses take their colours from it.
     */
    public void applyType(int presetIndex) {
        this.presetIndex = presetIndex;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * A drawable resource shown as the thumb in place of thumbPath; 0 when there is none.
     */
    public int getImageRes() {
        return thumbRes;
    }

    public int getPictureFrom() {
        return pictureFrom;
    }

    public void setPictureFrom(int pictureFrom) {
        this.pictureFrom = pictureFrom;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public int getOpacity() {
        return maskAlpha;
    }

    public void setOpacity(int opacity) {
        this.maskAlpha = opacity;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    /**
     * Sets the prepared (blurred) picture that the background draws.
     */
    public void setBlurImage(Bitmap blurImage) {
        this.blurImage = blurImage;
    }

    /**
     * The black, at the theme's opacity, laid over the picture.
     */
    @Override
    public int getOverlayColor() {
        return Color.argb(maskAlpha, 0, 0, 0);
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * A copy of this theme as the class of the given type: 99 a DarkTheme, 1 a GradientColorTheme,
     * anything else a ColorThemeBase. A colorOnly copy differs from this one in colour alone, so it
     * keeps the prepared picture; any other copy must be prepared again with initAsync.
     */
    public ColorThemeBase copyTheme(int type, boolean colorOnly) {
        ColorThemeBase copy;
        if (type == 99) {
            copy = new DarkTheme();
        } else if (type == 1) {
            copy = new GradientColorTheme();
        } else {
            copy = new ColorThemeBase();
        }
        copy.setThemeId(themeId);
        copy.thumbPath = thumbPath;
        copy.thumbRes = thumbRes;
        copy.picturePath = picturePath;
        copy.pictureFrom = pictureFrom;
        copy.themeColor = themeColor;
        copy.mainColor = mainColor;
        copy.maskAlpha = maskAlpha;
        copy.blurRadius = blurRadius;
        if (colorOnly) {
            copy.blurImage = blurImage;
        }
        return copy;
    }

    /**
     * A copy of the same type; see copyTheme.
     */
    public ColorThemeBase cloneTheme(boolean colorOnly) {
        return copyTheme(getType(), colorOnly);
    }

    /**
     * Decodes the picture, scaled to the screen width less blurRadius/50 of it (80 px at least),
     * and blurs it by blurRadius. False when the picture cannot be read, e.g. a background not
     * downloaded yet.
     */
    public boolean initAsync(Context context) {
        InputStream in = null;
        try {
            in = pictureFrom == 0 ? context.getAssets().open(picturePath) : new FileInputStream(pictureFrom == 2
                    ? themebg.ThemeBackgrounds.resolveThemePath(themeId, picturePath) : picturePath);
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                return false;
            }
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int width = (int) Math.max(80F, screenWidth - screenWidth * blurRadius / 50F);
            if (picture.getWidth() > width) {
                int height = Math.max(1, picture.getHeight() * width / picture.getWidth());
                picture = Bitmap.createScaledBitmap(picture, width, height, true);
            }
            if (blurRadius > 0) {
                picture = StackBlur.stackBlur(picture, blurRadius, false, Bitmap.Config.ARGB_8888);
            }
            blurImage = picture;
            return true;
        } catch (Exception e) {
            Logger.error("ColorThemeBase", e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * The blurred picture under the overlay colour. A picture not prepared yet is prepared here;
     * one that cannot be read leaves the solid colour.
     */
    @Override
    public Drawable getBackgroundDrawable() {
        if (blurImage == null) {
            initAsync(AppContext.getInstance().getApplication());
        }
        if (blurImage == null) {
            return getColorDrawable();
        }
        Context context = AppContext.getInstance().getApplication();
        DrawableWrapper wrapper = new DrawableWrapper(new BitmapDrawable(context.getResources(), blurImage));
        wrapper.setOverlayColor(getOverlayColor());
        return wrapper;
    }

    /**
     * The picture, darker than the background so that dialog text reads on it.
     */
    public Drawable getDrawable() {
        DrawableWrapper wrapper = new DrawableWrapper(getBackgroundDrawable());
        wrapper.setOverlayColor(0x66000000);
        return wrapper;
    }

    /**
     * A solid background in the theme's colour.
     */
    public Drawable getColorDrawable() {
        return new ColorDrawable(0xff303030);
    }

    @Override
    public Drawable getPopupDrawable() {
        return getColorDrawable();
    }

    public int getShadowColor() {
        return 0x33000000;
    }

    @Override
    public int getDividerColor() {
        return 0x1affffff;
    }

    @Override
    public boolean isLight() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return false;
    }

    @Override
    public boolean isBlueTheme() {
        return false;
    }

    @Override
    public boolean isWhiteTheme() {
        return false;
    }

    /**
     * Whether the theme's own colour is light enough for dark text on it.
     */
    public boolean isColorLight() {
        return false;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isCustomTheme() {
        return getType() == 2 && pictureFrom == 1;
    }

    /**
     * Themes are the same when they show the same picture under the same id; colour, opacity and
     * blur may differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColorThemeBase other = (ColorThemeBase) o;
        return themeId == other.themeId && IntParser.isEqual(picturePath, other.picturePath);
    }

    @Override
    public int hashCode() {
        return 31 * themeId + (picturePath != null ? picturePath.hashCode() : 0);
    }
}
