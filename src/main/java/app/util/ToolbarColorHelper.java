package app.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import theme.Theme;
import theme.ThemeManager;

/**
 * Colours a toolbar's title and icons by the theme.
 */
public class ToolbarColorHelper {

    /**
     * Colours the toolbar by the current theme.
     */
    public static void apply(Toolbar toolbar) {
        apply(toolbar, ThemeManager.getInstance().getTheme());
    }

    /**
     * Gives the title, the navigation and overflow icons and the menu icons the theme's title
     * colour, and so the titles of menu items without an icon. Icons the toolbar does not have are
     * skipped.
     */
    public static void apply(Toolbar toolbar, Theme theme) {
        int color = theme.getTitleColor();
        toolbar.setTitleTextColor(color);
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setIcon(tint(item.getIcon(), color));
            if (item.getIcon() == null) {
                SpannableString title = new SpannableString(item.getTitle().toString());
                title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
                item.setTitle(title);
            }
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
