package com.prisario.music.view.panel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout of two children: the main content and, over it, a panel that slides up from the bottom.
 * Collapsed, the panel shows only its own first child (the mini player) below the content;
 * expanded, it covers the whole layout. The user drags the panel up or down; on release it
 * settles open or shut by the fling direction, or else by how far it was pulled.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int SETTLE_DURATION = 250;

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * 0 when collapsed, 1 when expanded.
     */
    private float slideOffset;
    private ValueAnimator settleAnimator;
    private VelocityTracker velocityTracker;
    private boolean downOnPanel;
    private boolean dragging;
    private float downX;
    private float downY;
    private float dragStartOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Adds a listener and tells it the present position at once.
     */
    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
        listener.onPanelSlide(slideOffset);
    }

    /**
     * Collapses the panel if it is open or opening. Returns true then, false if it was already
     * collapsed, so that back goes on to the activity.
     */
    public boolean handleBackPressed() {
        if (slideOffset > 0) {
            collapse();
            return true;
        }
        return false;
    }

    /**
     * Slides the panel down to its collapsed place.
     */
    public void collapse() {
        settleTo(0);
    }

    View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * Height of the panel's first child, the part left showing when collapsed.
     */
    private int getPeekHeight() {
        View panel = getPanel();
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            return ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
        }
        return 0;
    }

    private int getCollapsedTop() {
        return getMeasuredHeight() - getPeekHeight();
    }

    private int getPanelTop(float offset) {
        return Math.round(getCollapsedTop() * (1 - offset));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View panel = getPanel();
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPeekHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int top = getPanelTop(slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        View panel = getPanel();
        if (panel != null) {
            panel.offsetTopAndBottom(getPanelTop(offset) - panel.getTop());
        }
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(offset);
        }
    }

    private void settleTo(float target) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (slideOffset == target) {
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(slideOffset, target);
        settleAnimator.setDuration((long) (SETTLE_DURATION * Math.abs(target - slideOffset)));
        settleAnimator.addUpdateListener(animation -> setSlideOffset((float) animation.getAnimatedValue()));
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
     * Starts a drag once a touch that began on the panel has moved vertically past the touch slop.
     * While intercepting it returns true from the drag's start on; as the touch target it keeps a
     * touch that began on the panel.
     */
    private boolean handleTouch(MotionEvent event, boolean intercepting) {
        View panel = getPanel();
        if (panel == null || !isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOnPanel = downY >= panel.getTop();
                dragging = false;
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                return !intercepting && downOnPanel;
            case MotionEvent.ACTION_MOVE:
                if (!downOnPanel) {
                    return false;
                }
                float dy = event.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - downX)) {
                    dragging = true;
                    downY = event.getY();
                    dragStartOffset = slideOffset;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                if (dragging && getCollapsedTop() > 0) {
                    float offset = dragStartOffset - dy / getCollapsedTop();
                    setSlideOffset(Math.max(0, Math.min(1, offset)));
                }
                return dragging || !intercepting;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        settleTo(velocity < 0 ? 1 : 0);
                    } else {
                        settleTo(slideOffset > 0.5f ? 1 : 0);
                    }
                }
                dragging = false;
                downOnPanel = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return wasDragging;
            default:
                return dragging;
        }
    }
}
