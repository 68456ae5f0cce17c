package theme;

import android.content.res.ColorStateList;

import util.ColorUtils;

/**
 * Colour states shared by the selection screens.
 */
public class ThemeColors {

    /**
     * The tint of a select box: faint when unselected, the accent colour when selected, fainter
     * when disabled.
     */
    public static ColorStateList getSelectBoxTint(Theme theme) {
        return ColorUtils.createColorStateList(theme.isLightTheme() ? 0x66000000 : 0x99ffffff,
                theme.getThemeColor(), theme.isLightTheme() ? 0x4d000000 : 0x4dffffff);
    }

    /**
     * The unselected tint of the select-all icon: dark on a light theme, white otherwise.
     */
    public static int getSelectAllNormalTint(boolean lightTheme) {
        return lightTheme ? 0x8a000000 : 0xccffffff;
    }
}
