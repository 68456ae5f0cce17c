/*
 * Builds a menu dialog with a header of icon, favorite, title and artist views above a vertical
 * list of items. createContentView reads any arguments, inflates the layout, hands the header
 * views to onViewsBound, fills a RecyclerView with the items from getMenuItems, and then themes
 * the whole tree. Subclasses supply the items and handle clicks in onMenuItemClick. Rows are
 * themed again as they bind. applyThemeAttribute maps the tags used by these layouts to theme
 * colors or to fixed light and dark values.
 */
package app.theme.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import free.download.mp3.audio.music.R;

import java.util.List;

import util.ColorUtils;
import util.DrawableUtils;
import common.ListUtils;
import util.ViewUtils;
import theme.Theme;
import theme.ThemeManager;

/**
 * 顶部带信息的菜单
 */
public abstract class MenuDialogFragment extends ThemedMusicFragment {
    /**
     * Header views are looked up in createContentView and are null until it runs; subclasses can
     * use them directly as well as through onViewsBound.
     */
    protected View menuView;
    protected ImageView iconView;
    protected ImageView favoriteView;
    protected TextView titleView;
    protected TextView artistView;

    /**
     * Holds one row's title and icon resource ids. The row holder reads iconRes directly, since
     * nested classes share private access.
     */
    public static class MenuItem {
        private int iconRes;
        private int titleRes;

        protected MenuItem() {
        }

        /**
         * Takes the title first and the icon second, the reverse of the field order.
         */
        public static MenuItem create(int titleRes, int iconRes) {
            MenuItem item = new MenuItem();
            item.iconRes = iconRes;
            item.titleRes = titleRes;
            return item;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getDrawable();
    }

    /**
     * Dims behind this menu at 0.8, darker than the 0.5 that ThemedMusicFragment returns.
     */
    @Override
    protected float getDimAmount() {
        return 0.8f;
    }

    /**
     * Handles only the tags listed here, so "dialogTitle", "dialogDivider" and the other tags
     * handled in DialogThemeFragment return false in this class.
     */
    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogTitleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("dialogItemTitleColor".equals(tag)) {
            // The color is fixed per light or dark theme rather than read from the Theme's text
            // colors.
            int textColor = theme.isLightTheme() ? 0xFF757575 : 0xBFFFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(textColor));
            }
            return true;
        } else if ("dialogMessageColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getHintColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getHintColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getPressedColor()));
            return true;
        } else if ("dialogDividerColor".equals(tag)) {
            // Every view here, a ListView included, gets a background fill rather than a divider
            // drawable.
            view.setBackgroundColor(theme.getDividerColor());
            return true;
        } else if ("dialogFavorite".equals(tag)) {
            // Unchecked cast: this tag must be set only on an ImageView, or a
            // ClassCastException is thrown.
            ImageView imageView = (ImageView) view;
            // The first entry of the state drawable differs between light and dark themes; the
            // second resource is the same in both.
            boolean light = theme.isLightTheme();
            imageView.setImageDrawable(light ? ColorUtils.createStateDrawable(activity, new int[] { R.drawable.vector_favourite_default_queue_b, R.drawable.vector_favourite_select_queue })
                    : ColorUtils.createStateDrawable(activity, new int[] { R.drawable.vector_favourite_default_queue_w, R.drawable.vector_favourite_select_queue }));
            return true;
        }
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation, so subclasses can use them in onViewsBound and
        // getMenuItems, which run later in this method.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }
        menuView = inflater.inflate(R.layout.dialog_music_menu, null);
        iconView = menuView.findViewById(R.id.dialog_menu_icon);
        favoriteView = menuView.findViewById(R.id.dialog_menu_favorite);
        titleView = menuView.findViewById(R.id.dialog_menu_title);
        artistView = menuView.findViewById(R.id.dialog_menu_artist);
        // This hook runs after all four header views are looked up and before the list is built.
        onViewsBound(iconView, favoriteView, titleView, artistView);
        List<MenuItem> items = getMenuItems();
        RecyclerView recyclerView = menuView.findViewById(R.id.dialog_menu_recycler);
        // Uses a vertical, non-reversed WrapContentLinearLayoutManager.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new MenuAdapter(inflater, items));
        // Theming runs once here over the header and list container; rows bound after this point
        // are themed in onBindViewHolder instead.
        ThemeManager.getInstance().applyTheme(menuView, this);
        return menuView;
    }

    /**
     * Empty hook that createContentView calls only when getArguments is non-null.
     */
    public void readArguments(Bundle bundle) {

    }

    /**
     * Called once per createContentView. The adapter keeps the returned list and indexes it
     * directly on bind.
     */
    protected abstract List<MenuItem> getMenuItems();

    protected void onViewsBound(ImageView icon, ImageView favorite, TextView title, TextView artist) {

    }

    /**
     * Receives the item bound to the clicked row, on every click; nothing here dismisses the
     * dialog.
     */
    protected abstract void onMenuItemClick(MenuItem item);

    private class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<MenuItem> items;
        private final LayoutInflater inflater;

        public MenuAdapter(LayoutInflater inflater, List<MenuItem> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Counts through ListUtils.size; onBindViewHolder then indexes the same list with
            // positions below that count.
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on each bind because row views are inflated after
            // createContentView's theme pass and so miss it.
            ThemeManager.getInstance().applyTheme(holder.itemView, MenuDialogFragment.this);
            ((MenuItemHolder) holder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, as RecyclerView
            // requires.
            return new MenuItemHolder(inflater.inflate(R.layout.dialog_music_menu_item, parent, false));
        }
    }

    /**
     * Listens for clicks on the whole row view; the listener is set once in the constructor.
     */
    private class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView titleView;
        private MenuItem item;

        public MenuItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.dialog_menu_item_icon);
            titleView = itemView.findViewById(R.id.dialog_menu_item_title);
            itemView.setOnClickListener(this);
        }

        public void bind(MenuItem item) {
            // The item is replaced on every bind as holders are reused, so a click reports the row
            // currently shown.
            this.item = item;
            iconView.setImageResource(item.iconRes);
            titleView.setText(item.titleRes);
        }

        @Override
        public void onClick(View v) {
            onMenuItemClick(item);
        }
    }
}
