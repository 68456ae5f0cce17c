/*
 * Lays the content and the menu children side by side and reveals the menu by scrolling the whole
 * row left, so scrollX runs from 0 (shut) to the summed menu width (fully open). Touches go
 * through one handler for both intercepting and receiving, which tracks a drag from down to up,
 * clamps the scroll while moving and animates to an end on release. close and each release go
 * through settleTo, which cancels any running animation first.
 */
package com.prisario.music.view.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content, as wide as the row, and whose other children are
 * menu buttons waiting beyond its right edge. Swiping the row left reveals the menu; on release
 * it opens or closes by the fling direction, or else by whether half the menu shows. While open,
 * a tap on the content closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    private static final int SETTLE_DURATION = 200;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * Scroll at the moment the drag began; moves are applied relative to it.
     */
    private int dragStartScroll;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Slides the menu shut.
     */
    public void close() {
        settleTo(0);
    }

    /**
     * Sums the measured widths of all children after the first; with only the content this is 0,
     * so a drag is clamped to 0 and the row never opens.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        // The content is measured first because its height fixes the row height and the height of
        // every menu button.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight();
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Menu widths come from their own layout params against the row's width spec; heights
            // are forced to the row height.
            menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width), menuHeightSpec);
        }
        // Remeasured at exactly the row width so the content fills the row and the menus start
        // just past its right edge.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed end to end from x 0: content 360 wide and two menus 80 wide sit at
        // 0–360, 360–440 and 440–520, giving a menu width of 160.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // If the menu got narrower, the scroll is pulled back: scrollX 160 with a new menu width
        // of 80 becomes 80.
        if (getScrollX() > getMenuWidth()) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    private void settleTo(int scrollX) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (getScrollX() == scrollX) {
            return;
        }
        // Runs for a fixed 200 ms whatever the distance.
        settleAnimator = ValueAnimator.ofInt(getScrollX(), scrollX);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), 0));
        settleAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event, false);
    }

    /**
     * A horizontal move past the touch slop starts a drag. A touch that starts on the content of
     * an open row is taken from the content and closes the row.
     */
    private boolean handleTouch(MotionEvent event, boolean intercepting) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                // The finger takes over from wherever a running settle had got to.
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                // The content shows left of getWidth() - scrollX.
                boolean onOpenContent = getScrollX() > 0 && downX < getWidth() - getScrollX();
                return onOpenContent || !intercepting;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // A drag needs more horizontal than vertical travel, so vertical list scrolling
                // still works; downX is reset so the row does not jump by the slop distance.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    downX = event.getX();
                    dragStartScroll = getScrollX();
                    // Keeps the parent list from taking the gesture once the row is dragging.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                if (dragging) {
                    // Moving left makes dx negative, so the scroll grows: start 0 and dx −100 give
                    // 100, then clamped to 0..menu width.
                    int scrollX = (int) (dragStartScroll - dx);
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), scrollX)), 0);
                }
                return dragging || !intercepting;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // Velocity is in pixels per second; a fast leftward fling opens. A slow
                    // release opens only past half: menu 160 opens at scroll 81, closes at 80.
                    boolean open = Math.abs(velocity) > minFlingVelocity ? velocity < 0 : getScrollX() > getMenuWidth() / 2;
                    settleTo(open ? getMenuWidth() : 0);
                } else if (!intercepting && getScrollX() > 0) {
                    close();
                }
                boolean handled = dragging || !intercepting;
                dragging = false;
                // The tracker is recycled at every gesture end; the next event obtains a fresh
                // one.
                velocityTracker.recycle();
                velocityTracker = null;
                return handled;
            default:
                // Other actions, such as extra pointers, are claimed only while dragging.
                return dragging;
        }
    }
}
