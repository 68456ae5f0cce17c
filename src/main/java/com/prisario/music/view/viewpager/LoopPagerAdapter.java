package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pages of a LoopViewPager, as view holders. With two or more pages the pager holds one more
 * page at each end, a copy of the last page before the first and of the first after the last, so
 * that a swipe past either end shows the page it wraps to. Holders are reused as pages leave;
 * after notifyDataSetChanged a live holder is updated if needsUpdate says its page changed.
 */
public abstract class LoopPagerAdapter {

    public static class ViewHolder {
        public final View itemView;
        int position;
        /**
         * Position in the pager, counting the end copies.
         */
        int loopPosition;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The page this holder shows, from 0 to getCount() - 1.
         */
        public int getPosition() {
            return position;
        }
    }

    private final List<ViewHolder> viewHolders = new ArrayList<>();
    private final List<ViewHolder> recycledHolders = new ArrayList<>();

    final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return getLoopCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int loopPosition) {
            ViewHolder holder = recycledHolders.isEmpty() ? createViewHolder(toPosition(loopPosition)) : recycledHolders.remove(recycledHolders.size() - 1);
            holder.loopPosition = loopPosition;
            holder.position = toPosition(loopPosition);
            updateItem(holder);
            container.addView(holder.itemView);
            viewHolders.add(holder);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int loopPosition, Object object) {
            ViewHolder holder = (ViewHolder) object;
            container.removeView(holder.itemView);
            viewHolders.remove(holder);
            recycledHolders.add(holder);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((ViewHolder) object).itemView == view;
        }

        @Override
        public int getItemPosition(Object object) {
            ViewHolder holder = (ViewHolder) object;
            if (holder.loopPosition >= getLoopCount()) {
                return POSITION_NONE;
            }
            holder.position = toPosition(holder.loopPosition);
            if (needsUpdate(holder)) {
                updateItem(holder);
            }
            return POSITION_UNCHANGED;
        }
    };

    public abstract int getCount();

    public abstract ViewHolder createViewHolder(int position);

    /**
     * Whether the data of the holder's page is no longer what the holder shows.
     */
    public abstract boolean needsUpdate(ViewHolder viewHolder);

    /**
     * Shows the data of viewHolder.getPosition() in the holder.
     */
    public abstract void updateItem(ViewHolder viewHolder);

    /**
     * The holders of the pages now in the pager, the end copies among them.
     */
    public List<ViewHolder> getViewHolders() {
        return Collections.unmodifiableList(viewHolders);
    }

    public void notifyDataSetChanged() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Number of pages in the pager: the pages plus the two end copies when there are two or more.
     */
    int getLoopCount() {
        int count = getCount();
        return count > 1 ? count + 2 : count;
    }

    /**
     * The page shown at a pager position: position 0 shows the last page, the last position
     * shows the first.
     */
    int toPosition(int loopPosition) {
        int count = getCount();
        if (count <= 1) {
            return loopPosition;
        }
        return (loopPosition - 1 + count) % count;
    }

    /**
     * The pager position of a page, outside the end copies.
     */
    int toLoopPosition(int position) {
        return getCount() > 1 ? position + 1 : position;
    }
}
