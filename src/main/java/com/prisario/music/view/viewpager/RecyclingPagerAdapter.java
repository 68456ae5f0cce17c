package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A PagerAdapter that works with view holders: a page's holder is created once, bound for the
 * page it shows, and reused for another page when its own page leaves. After
 * notifyDataSetChanged a live holder is bound again if isItemChanged says its page's data
 * changed, and dropped if its page no longer exists.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    public static class ViewHolder {
        public final View itemView;
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The page this holder shows.
         */
        public int getPosition() {
            return position;
        }
    }

    private final List<ViewHolder> activeHolders = new ArrayList<>();
    private final List<ViewHolder> recycledHolders = new ArrayList<>();

    public abstract ViewHolder createItem(int position);

    /**
     * Shows the data of holder.getPosition() in the holder.
     */
    public abstract void bindItem(ViewHolder holder);

    /**
     * Whether the data of the holder's page is no longer what the holder shows.
     */
    public abstract boolean isItemChanged(ViewHolder holder);

    /**
     * The holders of the pages now in the pager.
     */
    public List<ViewHolder> getActiveHolders() {
        return Collections.unmodifiableList(activeHolders);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = recycledHolders.isEmpty() ? createItem(position) : recycledHolders.remove(recycledHolders.size() - 1);
        holder.position = position;
        bindItem(holder);
        container.addView(holder.itemView);
        activeHolders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        activeHolders.remove(holder);
        recycledHolders.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        ViewHolder holder = (ViewHolder) object;
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        if (isItemChanged(holder)) {
            bindItem(holder);
        }
        return POSITION_UNCHANGED;
    }
}
