/*
 * Themes dialog fragments hosted by a BaseActivity. onViewCreated hands the new view tree to
 * ThemeManager with this fragment as the tag handler. applyThemeAttribute maps dialog tags to the
 * theme's dialog title and message colors, its theme color and an alternate ripple color. The
 * window is dimmed at 0.5 behind a popup-style drawable taken from the current theme.
 */
package app.theme.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import util.ColorUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import util.ViewUtils;
import theme.ThemeTagHandler;
import theme.Theme;
import theme.ThemeManager;

/**
 * 主题Fragment
 */
public abstract class ThemedBaseFragment extends BaseDialogFragment<BaseActivity> implements ThemeTagHandler {

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Uses the popup drawable rather than the main drawable that the music fragments use.
        return ThemeManager.getInstance().getTheme().getPopupDrawable();
    }

    /**
     * Each tag pair accepts both spellings. Known tags return true even when the view type matches
     * no branch, and unknown tags return false.
     */
    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag) || "dialogTitleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTitleColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTitleColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag) || "dialogMessageColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogMessageColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogMessageColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
                // Button text takes the theme color, while its ripple uses the alternate ripple
                // color.
                ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColorAlt()));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColorAlt()));
            return true;
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTitleColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTitleColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getDialogMessageColor(), theme.getThemeColor()));
            } else if (view instanceof AppCompatCheckBox) {
                // Check boxes get their label colored as well as a two-color button tint; this
                // class has no SwitchCompat branch.
                AppCompatCheckBox compatCheckBox = (AppCompatCheckBox) view;
                compatCheckBox.setTextColor(theme.getDialogMessageColor());
                CompoundButtonCompat.setButtonTintList(compatCheckBox, ColorUtils.createColorStateList(theme.getDialogMessageColor(), theme.getThemeColor()));
            }
            return true;
        } else if ("dialogDivider".equals(tag) || "dialogDividerColor".equals(tag)) {
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            // Casts without a type check, so this tag may only be set on an EditText. Underline
            // tinting is delegated to EditTextUtil with the title color and the theme color.
            EditTextUtil.setUnderlineColors((EditText) view, theme.getDialogTitleColor(), theme.getThemeColor());
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applied after super, so the tree the base class has set up is styled with this fragment
        // as the tag handler.
        ThemeManager.getInstance().applyTheme(view, this);
    }
}
