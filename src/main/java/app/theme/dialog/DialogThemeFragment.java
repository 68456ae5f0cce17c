/*
 * Styles dialog views for music fragments by mapping view tags to theme colors.
 * applyThemeAttribute receives the current Theme, a view's tag and the view. Each known tag sets
 * text colors, image tints, ripple backgrounds or divider colors, depending on the concrete view
 * type, and the method reports whether it recognized the tag. The background drawable is read from
 * the current theme each time it is requested. The tag strings overlap with those in
 * ThemedBaseFragment and MenuDialogFragment, but here they map to different theme colors.
 */
package app.theme.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import util.ColorUtils;
import util.DrawableUtils;
import util.ViewUtils;
import app.skin.ThemeViewUpdater;
import theme.Theme;
import theme.ThemeManager;

/**
 * 主题Fragment
 */
public abstract class DialogThemeFragment extends ThemedMusicFragment {

    @Override
    protected Drawable getBackgroundDrawable() {
        // Reads the theme at call time, so the drawable follows whichever theme ThemeManager
        // currently holds.
        return ThemeManager.getInstance().getTheme().getDrawable();
    }

    /**
     * Both spellings of a tag family share one branch, for example "dialogTitle" and
     * "dialogTitleColor". A recognized tag returns true even when the view's type matches no
     * branch and nothing changes. Only an unknown tag returns false, and this override does not
     * defer to the superclass version.
     */
    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogTitleColor".equals(tag) || "dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                // Only clickable views get a ripple, so plain title text keeps its existing
                // background.
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
                }
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
                if (view.isClickable()) {
                    // Clickable icons get a borderless ripple, whereas clickable title text gets a
                    // bounded one.
                    ViewUtils.setBackground(view, DrawableUtils.createBorderlessRipple(Color.TRANSPARENT, theme.getPressedColor()));
                }
            }
            return true;
        } else if ("dialogMessageColor".equals(tag) || "dialogMessage".equals(tag)) {
            // Message text uses the theme's hint color; the "dialogMessageColor2" branch below
            // uses the secondary text color instead.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getHintColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getHintColor()));
            }
            return true;
        } else if ("dialogMessageColor2".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            // Buttons get the ripple background whether or not they are clickable, and their text
            // takes the theme color.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
                ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
            }
            return true;
        } else if ("dialogBottomItemBackground".equals(tag)) {
            // A TextView gets text color plus a ripple, while an ImageView gets a plain color
            // filter rather than a tint list, and no ripple.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            // Applies to any view type and changes only the background; text colors are left to
            // other tags.
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
            return true;
        } else if ("dialogDividerColor".equals(tag)) {
            // A ListView gets the color as its divider drawable between rows; any other view is
            // treated as a divider line and filled with the color.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // Image select boxes get a two-color state list built from the secondary text
                // color and the theme color. Check boxes get a three-color list that also includes
                // the text color. A SwitchCompat is tinted with the theme color and a fixed second
                // color through the theme factory's tag handler, which must be a ThemeViewUpdater
                // for that cast to succeed.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            } else if (view instanceof AppCompatCheckBox) {
                CompoundButtonCompat.setButtonTintList((AppCompatCheckBox) view, ColorUtils.createColorStateList(theme.getTextColor(), theme.getThemeColor(), theme.getSecondaryTextColor()));
            } else if (view instanceof SwitchCompat) {
                ((ThemeViewUpdater) ThemeManager.getInstance().getThemeFactory().getTagHandler()).tintSwitch((SwitchCompat) view, theme.getThemeColor(), 0xFFD4D4D4);
            }
            return true;
        } else if ("dialogDivider".equals(tag)) {
            // Handled the same way as "dialogDividerColor" above.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                // Text, hint and selection highlight are colored first; these apply even when the
                // background step below is skipped.
                editText.setTextColor(theme.getTextColor());
                editText.setHintTextColor(theme.getHintColor());
                // setAlphaComponent keeps the RGB of the theme color and replaces only its alpha.
                editText.setHighlightColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getThemeColor(), 0x4D));
                Drawable background = editText.getBackground();
                // An EditText without a background is left untinted; the text colors above still
                // apply.
                if (background != null) {
                    // DrawableCompat.wrap may return a different drawable from the one it was
                    // given. The wrapped drawable is therefore the one tinted and set back as the
                    // background.
                    Drawable wrapDrawable = DrawableCompat.wrap(background);
                    DrawableCompat.setTintList(wrapDrawable, ColorUtils.createEditTextColorStates(theme.getSecondaryTextColor(), theme.getThemeColor()));
                    ViewUtils.setBackground(editText, wrapDrawable);
                }
            }
            return true;
        }
        // Unknown tags return false so the caller can tell this view was not styled here.
        return false;
    }

}
