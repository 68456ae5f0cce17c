/*
 * Concrete set-edit adapter that draws rounded set icons and, in grid mode, gives grid cells a
 * height derived from the screen width. It also themes the "selectBox2" tag by building a
 * checked/unchecked drawable for the selection box. Holders are SetGridHolder, which finds the
 * extra background view only when gridMode was already on when the holder was created.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import image.FolderIcons;
import image.ImageLoader;

import java.util.List;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;
import common.FileUtils;
import common.ScreenUtils;
import util.ViewUtils;

import theme.Theme;
import theme.ThemeManager;

import config.ItemSizes;

public class SetGridAdapter extends MusicSetEditAdapter {
    public SetGridAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView, List<MusicSet> musicSets, List<MusicSet> selectedSets) {
        super(activity, recyclerView, musicSets, selectedSets);
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        // Returns true for this tag even when the view is not an ImageView, so the tag counts as
        // handled; other tags return false.
        if ("selectBox2".equals(tag)) {
            if (view instanceof ImageView) {
                Drawable bg = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected_bg);
                Drawable unselected = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected);
                // The unselected box is a tinted background under a tinted outline, with both
                // tints picked by whether the theme is light.
                DrawableCompat.setTintList(bg, ColorStateList.valueOf(theme.isLightTheme() ? 0x1A000000 : 0x33000000));
                DrawableCompat.setTintList(unselected, ColorStateList.valueOf(!theme.isLightTheme() ? 0xCCFFFFFF : 0x33000000));
                LayerDrawable layer = new LayerDrawable(new Drawable[]{bg, unselected});
                Drawable selected = activity.getResources().getDrawable(R.drawable.vector_multi_select_selected);
                DrawableCompat.setTintList(selected, ColorStateList.valueOf(theme.getThemeColor()));
                StateListDrawable stateList = new StateListDrawable();
                stateList.addState(ColorUtils.STATE_CHECKED, selected);
                stateList.addState(ColorUtils.STATE_DEFAULT, layer);
                // Starts in the default state; the checked drawable is used when the view state
                // matches ColorUtils.STATE_CHECKED.
                stateList.setState(ColorUtils.STATE_DEFAULT);
                ((ImageView) view).setImageDrawable(stateList);
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getItemSize(int viewType) {
        // Only viewType 2 under a grid layout gets a computed height; every other case uses the
        // shared item size.
        if (viewType != 2 || !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return ItemSizes.getItemSize(activity);
        }
        int extra;
        int spacing;
        if (ScreenUtils.isTablet(activity)) {
            extra = DimenUtils.dpToPx(activity, 16.0F);
            spacing = DimenUtils.dpToPx(activity, 8.0F);
        } else {
            extra = DimenUtils.dpToPx(activity, 2.0F);
            spacing = DimenUtils.dpToPx(activity, 2.0F);
        }
        int columns = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        int width = ScreenUtils.getScreenWidth(activity);
        int itemWidth = width / columns - extra * 2;
        // Example on a phone at density 3 with a 1080 px screen and 3 columns: extra and spacing
        // are 6 px, itemWidth is 360 - 12 = 348, and the height is (int) (393.24 + 12) = 405.
        return (int) (itemWidth * 1.13F + spacing * 2);
    }

    @Override
    protected MusicSetEditAdapter.MusicSetHolder createHolder(View view) {
        return new SetGridHolder(view);
    }

    public class SetGridHolder extends MusicSetHolder {
        ImageView backgroundView;

        public SetGridHolder(View itemView) {
            super(itemView);
            // The background view is looked up only if grid mode was on when this holder was
            // created; otherwise it stays null and bindImage skips it.
            if (gridMode) {
                backgroundView = itemView.findViewById(R.id.music_item_bg);
            }
        }

        @Override
        public void bindImage(MusicSet item, int position) {
            ImageLoader.displayRoundedSet(imageView, item, FolderIcons.typeIcon(item.getId()));
            // Sets with id -6 get a folder icon chosen by whether their path is hidden; other sets
            // get the type icon for their id.
            ImageLoader.displayRoundedSet(imageView, item, item.getId() == -6 ? FolderIcons.folderIcon(FileUtils.isHiddenPath(item.getPath())) : FolderIcons.typeIcon(item.getId()));
            if (backgroundView != null) {
                // Grid cells get a 4 dp rounded background, dark on light themes and light on dark
                // themes.
                ViewUtils.setBackground(backgroundView, DrawableUtils.createRoundRect(DimenUtils.dpToPx(activity, 4.0F), ThemeManager.getInstance().getTheme().isLightTheme() ? 0x1A000000 : 0x1AFFFFFF));
            }
        }
    }
}
