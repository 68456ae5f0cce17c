package theme;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.skin.ColorThemeBase;
import app.skin.CustomColorThemeFactory;
import app.skin.SkinKeys;

/**
 * Holds the current theme (through its factory) and styles view trees with it.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final ThemeFactory themeFactory = new CustomColorThemeFactory();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ThemeFactory getThemeFactory() {
        return themeFactory;
    }

    /**
     * The current theme; the stored one, or the default theme on the first start.
     */
    public ColorThemeBase getTheme() {
        return (ColorThemeBase) themeFactory.getTheme();
    }

    /**
     * Makes the theme current: it is stored and every listener restyles. Called off the main
     * thread, the change is posted to it.
     */
    public void changeTheme(Theme theme) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            themeFactory.setTheme(theme);
        } else {
            mainHandler.post(() -> themeFactory.setTheme(theme));
        }
    }

    /**
     * Styles the view tree with the current theme, by the default handling alone.
     */
    public void applyTheme(View view) {
        applyTheme(view, getTheme(), null);
    }

    /**
     * Styles the view tree with the current theme; see applyTheme(View, Theme, ThemeTagHandler).
     */
    public void applyTheme(View view, ThemeTagHandler handler) {
        applyTheme(view, getTheme(), handler);
    }

    /**
     * Walks the view and its descendants, parents before children, and styles each view whose tag
     * is a String: the handler (may be null) gets the tag first, and a tag it does not handle goes
     * to the factory's default handling.
     */
    public void applyTheme(View view, Theme theme, ThemeTagHandler handler) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            if (handler == null || !handler.applyThemeAttribute(theme, tag, view)) {
                themeFactory.getTagHandler().applyThemeAttribute(theme, tag, view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, handler);
            }
        }
    }

    /**
     * Installs the decoration of the kind (SkinKeys) in the current theme's colours on the list,
     * replacing the one installed before under the same tag.
     */
    public void applyDivider(RecyclerView recyclerView, int kind, String tag) {
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(i);
            if (decoration instanceof TaggedDivider && tag.equals(((TaggedDivider) decoration).tag)) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        if (kind == SkinKeys.DIVIDER) {
            recyclerView.addItemDecoration(new TaggedDivider(recyclerView, tag, getTheme().getDividerColor()));
        }
    }

    /**
     * A one pixel line between the rows of a vertical list.
     */
    private static class TaggedDivider extends DividerItemDecoration {

        final String tag;

        TaggedDivider(RecyclerView recyclerView, String tag, int color) {
            super(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            this.tag = tag;
            GradientDrawable line = new GradientDrawable();
            line.setColor(color);
            line.setSize(0, 1);
            setDrawable(line);
        }
    }
}
