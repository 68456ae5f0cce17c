package com.prisario.music.view.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * An endless pager: swiping past the last page shows the first and swiping before the first shows
 * the last. It ignores swipes while disabled.
 */
public class LoopViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * byUser is true when the user's swipe chose the page, wrapping around an end or not; it is
         * false for setCurrentItem.
         */
        void onPageSelected(int position, boolean byUser);

        void onPageScrollStateChanged(int state);
    }

    private final ViewPager pager;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private LoopPagerAdapter adapter;
    /**
     * True from the start of a drag until the pager comes to rest.
     */
    private boolean userScroll;
    /**
     * True while the pager moves from an end copy to the page it copies, which is not reported.
     */
    private boolean jumping;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            leaveEndCopy();
        }
    };

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return LoopViewPager.this.isEnabled() && super.onInterceptTouchEvent(event);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return LoopViewPager.this.isEnabled() && super.onTouchEvent(event);
            }
        };
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int loopPosition, float positionOffset, int positionOffsetPixels) {
                if (adapter == null || jumping) {
                    return;
                }
                int position = adapter.toPosition(loopPosition);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int loopPosition) {
                if (adapter == null || jumping) {
                    return;
                }
                int position = adapter.toPosition(loopPosition);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSelected(position, userScroll);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScroll = true;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    userScroll = false;
                    leaveEndCopy();
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Shows the adapter's pages from the first, without a report.
     */
    public void setAdapter(LoopPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.pagerAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        jumping = true;
        pager.setAdapter(adapter.pagerAdapter);
        pager.setCurrentItem(adapter.toLoopPosition(0), false);
        jumping = false;
        adapter.pagerAdapter.registerDataSetObserver(dataObserver);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the page, from 0 to the adapter's count - 1.
     */
    public void setCurrentItem(int position, boolean smoothScroll) {
        userScroll = false;
        pager.setCurrentItem(adapter.toLoopPosition(position), smoothScroll);
    }

    /**
     * If the pager rests on an end copy, moves it without a report to the page the copy shows.
     */
    private void leaveEndCopy() {
        int loopPosition = pager.getCurrentItem();
        int count = adapter.getCount();
        if (count > 1 && (loopPosition == 0 || loopPosition == count + 1)) {
            jumping = true;
            pager.setCurrentItem(adapter.toLoopPosition(adapter.toPosition(loopPosition)), false);
            jumping = false;
        }
    }
}
