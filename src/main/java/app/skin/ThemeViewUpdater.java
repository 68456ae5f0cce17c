/*
 * Maps a tag attached to a view onto the theme colors, tints and backgrounds that view should get,
 * through one long chain of string comparisons in applyThemeAttribute. Each branch checks the
 * view's concrete type and calls the matching setter. A tag or view type that matches nothing
 * leaves the view untouched, and the method returns true in every case. The white and dark checks
 * on the theme pick fixed colors in many branches, with theme getters used elsewhere. Helper
 * methods tint a whole view tree's text, a switch's thumb and track, a tab layout, and edit text
 * fields, and most are public for direct use by callers.
 */
package app.skin;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaterialFloatingActionButton;
import com.prisario.music.view.LinearView;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;

import app.util.ToolbarColorHelper;
import app.util.ViewColorHelper;

import util.DimenUtils;
import util.DrawableUtils;
import util.ColorUtils;
import util.ViewUtils;

import theme.ThemeTagHandler;
import theme.Theme;

public class ThemeViewUpdater implements ThemeTagHandler {

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // The literal is on the left of equals, so a null or non-string tag matches no branch and
        // reaches the final return true.
        if ("dialogTitleColor".equals(tag)) {  //窗口标题字体颜色
            // For images, LightingColorFilter multiplies each pixel's channels by the dialog title
            // color and adds the constant 1. The message branch below instead uses the plain
            // setColorFilter, which applies the color in SRC_ATOP mode.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTitleColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getDialogTitleColor(), 1));
            }
        } else if ("dialogMessageColor".equals(tag)) { //窗口内容字体颜色
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogMessageColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getDialogMessageColor());
            }
        } else if ("dialogBottomTitleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogBottomTitleColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getDialogBottomTitleColor(), 1));
            }
        } else if ("dialogBottomMessageColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogBottomMessageColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getDialogBottomMessageColor());
            }
        } else if ("dialogBottomMessage2Color".equals(tag)) {
            // Reuses the bottom message color, but only for text views; images tagged this way are
            // left as they are.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogBottomMessageColor());
            }
        } else if ("activityBackgroundColor".equals(tag)) {   // 最底层Activity背景色
            ViewUtils.setBackground(view, theme.getBackgroundDrawable());
        } else if ("titleBackgroundColor".equals(tag)) { //标题栏背景色
            ViewUtils.setBackground(view, theme.getTitleBackground());
        } else if ("toolbar".equals(tag)) {
            // The view is cast without a type check, so anything tagged "toolbar" must be a
            // Toolbar or the cast throws. The "tabLayout" tag below has the same rule for
            // TabLayout.
            ToolbarColorHelper.apply((Toolbar) view, theme);
        } else if ("tabLayout".equals(tag)) {
            tintTabLayout((TabLayout) view, theme);
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTitleColor());
            }
        } else if ("itemTextColor".equals(tag)) {  //列表项目字体颜色
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
            } else if (view instanceof LinearView) {
                // A LinearView takes the text color as its background, not as a text color.
                int color = theme.getTextColor();
                view.setBackgroundColor(color);
            }
        } else if ("itemTextExtraColor".equals(tag)) {  //列表项目次级内容字体颜色
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getSecondaryTextColor());
            }
        } else if ("itemTextExtraColor2".equals(tag)) {  //次级内容颜色
            // The white theme gets a fixed 0x8a000000, and every other theme uses its secondary
            // text color.
            int color = theme.isWhiteTheme() ? 0x8a000000 : theme.getSecondaryTextColor();
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
        } else if ("itemTextDisableColor".equals(tag)) { // 失效颜色
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextDisableColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextDisableColor());
            }
        } else if ("itemBackground".equals(tag)) {
            // Ripple drawable built with 0 as its first argument and the theme's pressed color.
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
        } else if ("recyclerIndexBar".equals(tag)) {
            if (view instanceof RecyclerIndexBar) {
                // Two fixed colors chosen by the white check, passed before the theme color to
                // RecyclerIndexBar.setColors.
                int thumbColor = theme.isWhiteTheme() ? 0x1a000000 : 0x1affffff;
                int trackColor = theme.isWhiteTheme() ? 0x80000000 : 0x80ffffff;
                ((RecyclerIndexBar) view).setColors(thumbColor, trackColor, theme.getThemeColor());
            }
        } else if ("recyclerDividerColor".equals(tag)) { // 分隔线颜色
            view.setBackgroundColor(theme.getDividerColor());
        } else if ("dialogDividerColor".equals(tag)) {
            // Three-way choice: one fixed color for the dark theme, one for the white theme, and
            // 0x24ffffff for all others.
            if (theme.isBlueTheme())
                view.setBackgroundColor(0x1affffff);
            else if (theme.isWhiteTheme())
                view.setBackgroundColor(0x1a000000);
            else
                view.setBackgroundColor(0x24ffffff);
        } else if ("themeColor".equals(tag)) {      //增强颜色
            // PlayStateView is checked first and takes the theme color through its own setColor.
            if (view instanceof PlayStateView) {
                PlayStateView stateView = (PlayStateView) view;
                stateView.setColor(theme.getThemeColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getThemeColor());
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
            }
        } else if ("locationView".equals(tag)) {      //增强颜色
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getThemeColor());
            } else {
                // A non-image view returns here without the rounded background either.
                return true;
            }
            // Image views also get a rounded rectangle background, built with 0 as its first
            // argument and a color picked by the white check.
            int color = theme.isWhiteTheme() ? 0x1a000000 : 0x1affffff;
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(0, color));
        } else if ("floatingButton".equals(tag)) {
            // These are two separate checks rather than an else-if, so a view matching both types
            // would get both treatments.
            if (view instanceof CustomFloatingActionButton)
                ((CustomFloatingActionButton) view).setNormalColor(theme.getThemeColor());
            if (view instanceof MaterialFloatingActionButton) {
                ((MaterialFloatingActionButton) view).setBackgroundTintList(ColorStateList.valueOf(theme.getThemeColor()));
                ((MaterialFloatingActionButton) view).setRippleColor(0x33ffffff);
            }
        } else if ("shadowMark".equals(tag)) {        // 阴影颜色
        } else if ("leftMenuTextColor".equals(tag)) {
            // color holds the white or dark override used for images and AppWallAnimLayout trees.
            // TextViews in this branch get theme.getTextColor() instead.
            int color = theme.getTextColor();
            if (theme.isWhiteTheme())
                color = 0xff606060;
            else if (theme.isBlueTheme())
                color = 0xffbfc0c4;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
            } else if (view instanceof AppWallAnimLayout) {
                // Colors every leaf of the layout's tree, skipping subtrees tagged "ignore".
                tintViewText(view, color);
            }
        } else if ("playListBackgroundColor".equals(tag)) {
            int color;
            if (theme.isWhiteTheme())
                color = 0xfffafafa;
            else
                color = 0;
            view.setBackgroundColor(color);
        } else if ("playListLumpBackgroundColor".equals(tag)) {
            // Same three-way panel color as the ripple base used for "playListItemBackground".
            int color = pickPanelColor(theme);
            view.setBackgroundColor(color);
        } else if ("playListItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(pickPanelColor(theme), theme.getPressedColor()));
        } else if ("settingLumpBackgroundColor".equals(tag)) {
            // A fresh drawable on each call with 8 dp corners, converted to pixels through the
            // view's context. The white theme, the dark theme and all others each get their own
            // fill.
            GradientDrawable gradientDrawable = new GradientDrawable();
            if (theme.isWhiteTheme())
                gradientDrawable.setColor(0xffffffff);
            else if (theme.isBlueTheme())
                gradientDrawable.setColor(0x0fffffff);
            else
                gradientDrawable.setColor(0x1a000000);
            gradientDrawable.setCornerRadius(DimenUtils.dpToPx(view.getContext(), 8));
            ViewUtils.setBackground(view, gradientDrawable);
        } else if ("settingBackgroundColor".equals(tag)) {
            int color;
            if (theme.isWhiteTheme())
                color = 0x0f000000;
            else
                color = 0;
            view.setBackgroundColor(color);
        } else if ("emptyButton2".equals(tag)) {
            ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            // The view is cast to TextView unchecked. The stroke selector is built from 4 dp and 1
            // dp sizes converted to pixels, plus the secondary text and pressed colors.
            Drawable drawable = DrawableUtils.createStrokeSelector(DimenUtils.dpToPx(view.getContext(), 4), DimenUtils.dpToPx(view.getContext(), 1), theme.getSecondaryTextColor(), theme.getPressedColor());
            ViewUtils.setBackground(view, drawable);
        } else if ("itemEmptyColor".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                LightingColorFilter colorFilter = new LightingColorFilter(theme.isWhiteTheme() ? 0x80000000 : 0x80ffffff, 1);
                imageView.setColorFilter(colorFilter);
                // Half opacity is applied on top of the color filter.
                imageView.setAlpha(0.5f);
            }
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The image, radio and checkbox cases each pass three colors to
                // ColorUtils.createColorStateList: a normal color picked by the white check, the
                // theme color, and a disabled color.
                int normalColor = theme.isWhiteTheme() ? 0x66000000 : 0x99ffffff;
                int disabledColor = theme.isWhiteTheme() ? 0x4d000000 : 0x4dffffff;
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorUtils.createColorStateList(normalColor, theme.getThemeColor(), disabledColor));
            } else if (view instanceof AppCompatRadioButton) {
                int normalColor = theme.isWhiteTheme() ? 0x66000000 : 0x66ffffff;
                int disabledColor = theme.isWhiteTheme() ? 0x4d000000 : 0x4dffffff;
                AppCompatRadioButton radioButton = (AppCompatRadioButton) view;
                CompoundButtonCompat.setButtonTintList(radioButton, ColorUtils.createColorStateList(normalColor, theme.getThemeColor(), disabledColor));
            } else if (view instanceof AppCompatCheckBox) {
                int normalColor = theme.isWhiteTheme() ? 0x66000000 : 0x66ffffff;
                int textColor = theme.isWhiteTheme() ? 0x99000000 : 0x99ffffff;
                int disabledColor = theme.isWhiteTheme() ? 0x4d000000 : 0x4dffffff;
                AppCompatCheckBox checkbox = (AppCompatCheckBox) view;
                checkbox.setTextColor(textColor);
                CompoundButtonCompat.setButtonTintList(checkbox, ColorUtils.createColorStateList(normalColor, theme.getThemeColor(), disabledColor));
            } else if (view instanceof SwitchCompat) {
                // A switch gets the theme color for its thumb and a gray picked by the white check
                // for its track, both expanded by tintSwitch.
                tintSwitch((SwitchCompat) view, theme.getThemeColor(), theme.isWhiteTheme() ? 0xffd0d0d0 : 0xffd4d4d4);
            }
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof AppCompatCheckBox) {
                // The dialog check keys on the dark theme rather than the white one, and passes
                // only two colors to the state list.
                int color = theme.isBlueTheme() ? 0x4dffffff : 0x4d000000;
                AppCompatCheckBox checkbox = (AppCompatCheckBox) view;
                checkbox.setTextColor(theme.getDialogMessageColor());
                CompoundButtonCompat.setButtonTintList(checkbox, ColorUtils.createColorStateList(color, theme.getThemeColor()));
            }
        } else if ("loadingProgressBar".equals(tag)) {
            if (view instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) view;
                Drawable drawable = progressBar.getIndeterminateDrawable();
                // A progress bar with no indeterminate drawable is left untouched.
                if (drawable != null) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.isWhiteTheme() ? 0xff000000 : 0xffffffff));
                }
            }
        } else if ("toolbarSetting".equals(tag)) {
            if (view instanceof AppWallAnimLayout) {
                tintViewText(view, theme.getTitleColor());
            }
        }
        // Reported for every tag, handled or not.
        return true;
    }

    public int pickPanelColor(Theme theme) {
        // The white theme gets 0xffffffff, the dark theme 0x08ffffff, and every other theme
        // 0x1a000000.
        return theme.isWhiteTheme() ? 0xffffffff : theme.isBlueTheme() ? 0x08ffffff : 0x1a000000;
    }

    public void tintViewText(View view, int color) {
        // A view tagged "ignore" is skipped along with its whole subtree.
        if ("ignore".equals(view.getTag()))
            return;
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof Button) {
            ((Button) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            // the first child of its group keeps its own colors
            if (!view.equals(((ViewGroup) view.getParent()).getChildAt(0)))
                ((ImageView) view).setColorFilter(color);
        } else if (view instanceof EditText) {
            ((EditText) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first recursion: a ViewGroup itself gets no color, only the views beneath it.
            for (int i = 0; i < group.getChildCount(); i++) {
                tintViewText(group.getChildAt(i), color);
            }
        }
    }

    public void tintSwitch(SwitchCompat view, int thumbColor, int trackColor) {
        // Alpha 77 is 0x4d. For example, a thumbColor of 0xff2778ab gives a checked track of
        // 0x4d2778ab, keeping the RGB and replacing the alpha.
        int trackCheckedColor = androidx.core.graphics.ColorUtils.setAlphaComponent(thumbColor, 77);
        int trackUncheckedColor = androidx.core.graphics.ColorUtils.setAlphaComponent(trackColor, 77);

        Drawable thumbDrawable = view.getThumbDrawable();
        // A ColorStateList returns the color of the first state set that matches. A checked switch
        // therefore gets thumbColor, and every other state falls through to the empty set and gets
        // trackColor.
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(
                new int[][]
                        {
                                {android.R.attr.state_checked},
                                new int[]{}
                        },
                new int[]
                        {
                                thumbColor,
                                trackColor
                        }
        ));
        Drawable trackDrawable = view.getTrackDrawable();
        // Same state order for the track: checked gets the faded thumb color, and anything else
        // gets the faded track color.
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(
                new int[][]
                        {
                                {android.R.attr.state_checked},
                                new int[]{}
                        },
                new int[]
                        {
                                trackCheckedColor,
                                trackUncheckedColor
                        }
        ));
    }

    public void applyEditTextStyle(EditText editText, Theme theme) {
        // Sets the text and hint colors first, then lays the theme accent over the default style.
        applyEditTextColors(editText, theme);
        ViewColorHelper.applyAccentColor(editText, theme.getThemeColor());
    }

    public void applyEditTextColors(EditText editText, Theme theme) {
        editText.setTextColor(theme.getTextColor());
        // Alpha 128 is 0x80, so a text color of 0xff606060 gives a hint color of 0x80606060.
        editText.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
        ViewColorHelper.applyDefaultStyle(editText);
    }

    public void applyEditTextFull(EditText editText, Theme theme) {
        // Dialog variant: uses the dialog message and hint colors instead of the list text color.
        editText.setTextColor(theme.getDialogMessageColor());
        editText.setHintTextColor(theme.getDialogHintColor());
        ViewColorHelper.applyDefaultStyle(editText);
        ViewColorHelper.applyAccentColor(editText, theme.getThemeColor());
    }

    private void tintTabLayout(TabLayout tabLayout, Theme theme) {
        int activeColor = theme.getThemeColor();
        // Unselected tabs use the title color, and the selected tab and its indicator use the
        // theme color.
        tabLayout.setTabTextColors(theme.getTitleColor(), activeColor);
        tabLayout.setSelectedTabIndicatorColor(activeColor);
        // Treats the first child as the group that holds the tab views, giving each one its own
        // ripple. If that child is not a ViewGroup, no ripples are set.
        View tabChild = tabLayout.getChildAt(0);
        if (tabChild instanceof ViewGroup) {
            ViewGroup tabGroup = (ViewGroup) tabChild;
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                ViewUtils.setBackground(tabGroup.getChildAt(i), DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
            }
        }
    }
}
