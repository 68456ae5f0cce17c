/*
 * Lets the user pick a page transition effect by its index among fourteen entries. The stored
 * index seeds selectedIndex, and the list is scrolled to that row and tinted through a
 * RecyclerView whose holders share the outer fragment's theme, selection and adapter. Tapping a
 * row sets selectedIndex and rebinds every row so that only the new one shows the accent colour.
 * Only OK writes the index back to MusicPreferences. The window height is 90% of the screen in
 * landscape and 60% in portrait, and it is recomputed on configuration change.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.dialog.ThemedBaseFragment;
import app.util.ColorBlend;
import app.util.MusicPreferences;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.DrawableUtils;
import common.ScreenUtils;
import util.ViewUtils;

import theme.Theme;
import theme.ThemeManager;

public class PageEffectDialog extends ThemedBaseFragment implements View.OnClickListener {

    private List<PageEffectItem> buildEffectList() {
        // The position in this list is the index saved to preferences, so inserting or reordering
        // entries changes which effect a stored index (0 to 13) refers to.
        List<PageEffectItem> effects = new ArrayList<>(14);
        effects.add(new PageEffectItem(R.string.page_effect_default, R.drawable.page_effect_default));
        effects.add(new PageEffectItem(R.string.page_effect_1, R.drawable.page_effect_1));
        effects.add(new PageEffectItem(R.string.page_effect_2, R.drawable.page_effect_2));
        effects.add(new PageEffectItem(R.string.page_effect_3, R.drawable.page_effect_3));
        effects.add(new PageEffectItem(R.string.page_effect_4, R.drawable.page_effect_4));
        effects.add(new PageEffectItem(R.string.page_effect_5, R.drawable.page_effect_5));
        effects.add(new PageEffectItem(R.string.page_effect_6, R.drawable.page_effect_6));
        effects.add(new PageEffectItem(R.string.page_effect_7, R.drawable.page_effect_7));
        effects.add(new PageEffectItem(R.string.page_effect_8, R.drawable.page_effect_8));
        effects.add(new PageEffectItem(R.string.page_effect_9, R.drawable.page_effect_9));
        effects.add(new PageEffectItem(R.string.page_effect_10, R.drawable.page_effect_10));
        effects.add(new PageEffectItem(R.string.page_effect_11, R.drawable.page_effect_11));
        effects.add(new PageEffectItem(R.string.page_effect_12, R.drawable.page_effect_12));
        effects.add(new PageEffectItem(R.string.page_effect_13, R.drawable.page_effect_13));
        return effects;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        theme = ThemeManager.getInstance().getTheme();

        // The selection is read before the adapter is set, so the first bind already tints the
        // saved row.
        selectedIndex = MusicPreferences.getInstance().getPageEffectIndex();

        View view = inflater.inflate(R.layout.dialog_page_effect, null);

        RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // The requested scroll is held by the layout manager and applied at its first layout,
        // putting the saved row at the top.
        layoutManager.scrollToPositionWithOffset(MusicPreferences.getInstance().getPageEffectIndex(), 0);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is stored in a field because holders call adapter.notifyDataSetChanged() on
        // tap. The theme is read above first, because holder constructors use it.
        recyclerView.setAdapter(adapter = new PageEffectAdapter(inflater, buildEffectList()));

        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Applies the theme to the inflated view tree before it is returned.
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
            // Only OK saves; any other way of closing the dialog leaves the stored index
            // unchanged.
            MusicPreferences.getInstance().setPageEffectIndex(selectedIndex);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();
        // Before the dialog exists, or when it has no window, there is nothing to resize.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = computeHeight(newConfig);
        window.setAttributes(layoutParams);
    }

    @Override
    protected int computeHeight(Configuration newConfig) {
        boolean landscape = ScreenUtils.isLandscape(activity);
        // Orientation comes from the activity rather than newConfig; for example a 2000 px screen
        // gives 1200 in portrait, and a 1080 px height gives 972 in landscape.
        return (int) (ScreenUtils.getScreenHeight(activity) * (landscape ? 0.9f : 0.6f));
    }

    /**
     * These fields sit below the methods but are read by the inner adapter and holders.
     */
    private Theme theme;
    private int selectedIndex;

    private PageEffectAdapter adapter;

    private class PageEffectAdapter extends RecyclerView.Adapter<PageEffectHolder> {

        List<PageEffectItem> items;
        LayoutInflater inflater;

        PageEffectAdapter(LayoutInflater inflater, List<PageEffectItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(PageEffectHolder holder, int position) {
            // Passing the position lets the holder compare it with selectedIndex and remember
            // which row it now shows.
            holder.bind(items.get(position), position);
        }

        @Override
        public PageEffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            return new PageEffectHolder(inflater.inflate(R.layout.dialog_page_effect_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class PageEffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView label;
        PageEffectItem item;
        int position;

        PageEffectHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.item_image);
            this.label = itemView.findViewById(R.id.item_text);
            itemView.setOnClickListener(this);
            // Each row gets a ripple over a transparent background, using the theme colour at 10%
            // alpha.
            ViewUtils.setBackground(itemView, DrawableUtils.createRippleDrawable(Color.TRANSPARENT,
                    ColorBlend.withAlpha(theme.getThemeColor(), 0.1f)));
        }

        void bind(PageEffectItem item, int position) {
            this.item = item;
            this.position = position;
            label.setText(item.titleRes);
            // The icon is only set for a non-zero resource; every entry built in buildEffectList
            // has one.
            if (item.iconRes != 0) {
                icon.setImageResource(item.iconRes);
            }
            // The selected row is tinted with the accent. Other rows get the theme's text colour, white on dark
            // dialogs or 0xde000000 (alpha 222 of 255, about 87% black), and a 30%-alpha black icon tint.
            if (position == selectedIndex) {
                label.setTextColor(theme.getThemeColor());
                icon.setColorFilter(theme.getThemeColor());
            } else {
                label.setTextColor(theme.getTextColor());
                icon.setColorFilter(0x4d000000);
            }
        }

        @Override
        public void onClick(View v) {
            // The position was captured in bind, so it matches the row the user sees.
            selectedIndex = position;
            // A full refresh rebinds every row, which clears the tint from the previously selected
            // row and applies it to this one.
            adapter.notifyDataSetChanged();
        }
    }


    public static PageEffectDialog newInstance() {
        return new PageEffectDialog();
    }

    /**
     * Holds the label string resource and preview drawable resource for one effect row.
     */
    private static class PageEffectItem {
        int titleRes;
        int iconRes;

        public PageEffectItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }
}
