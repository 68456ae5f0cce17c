/*
 * Forwards the androidx pager's page-change callbacks, through one listener it registers with its
 * superclass, to the listeners added here, and adds the byUser flag to each selection. The
 * userScroll flag links them: a drag sets it, coming to rest or any setCurrentItem call clears it,
 * and onPageSelected reads it. A page reached by the settle after a drag is therefore reported as
 * the user's choice.
 */
package com.prisario.music.view.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that tells its listeners whether a page was selected by the user's swipe or from
 * code, and that ignores swipes while disabled.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    /**
     * onPageSelected has an empty default, so a listener only has to implement the other two
     * callbacks.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * byUser is true when a swipe of the user chose the page, false for setCurrentItem.
         */
        default void onPageSelected(int position, boolean byUser) {
        }

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /**
     * True from the start of a drag until the pager comes to rest.
     */
    private boolean userScroll;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass method, because addOnPageChangeListener in this class takes the
        // local interface and stores the listener only in listeners.
        super.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Iterates over a copy, so a listener added during dispatch does not break the
                // loop and only hears later events.
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSelected(position, userScroll);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userScroll = true;
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
                // Cleared only after the state is forwarded; the next selection made from code
                // then reports byUser false.
                if (state == SCROLL_STATE_IDLE) {
                    userScroll = false;
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setCurrentItem(int item) {
        // Clears the flag first, so a jump made while the user drags is not reported as the
        // user's.
        userScroll = false;
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        userScroll = false;
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the touch for other views and never starts a drag.
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }
}
