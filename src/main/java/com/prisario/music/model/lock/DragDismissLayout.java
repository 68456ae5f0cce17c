/*
 * Turns a rightward drag into a negative scrollX on the layout, so its children shift right; on
 * release it animates the scroll to minus the width or back to zero. onInterceptTouchEvent and
 * onTouchEvent both feed handleTouch, which shares the downX, downY and dragging state and owns a
 * VelocityTracker from a gesture's first event until UP or CANCEL. settleAnimator is kept so that
 * a new drag can cancel a settle still running, and the listener hears only of a dismiss settle
 * that ends without being cancelled.
 */
package com.prisario.music.model.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout whose content the user slides to the right to dismiss it. Released past a third of the
 * width, or flung to the right, the content slides out and the listener hears that the slide is
 * complete; otherwise it slides back.
 */
public class DragDismissLayout extends FrameLayout {

    public interface OnSlideCompleteListener {
        void onSlideComplete(View v);
    }

    /**
     * Length of the settle animation in milliseconds.
     */
    private static final int SETTLE_DURATION = 250;

    private final int touchSlop;
    /**
     * Pixels per second, matching the units of the velocity computed on release.
     */
    private final int minFlingVelocity;
    private OnSlideCompleteListener listener;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    /**
     * Checked only in onInterceptTouchEvent, so it has no effect once the layout is receiving the
     * gesture in onTouchEvent.
     */
    private boolean disallowIntercept;
    private boolean dragging;
    private float downX;
    private float downY;

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * While true, a drag over a child (a seek bar being dragged) does not move the layout.
     */
    public void setDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !disallowIntercept && handleTouch(event, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event, false);
    }

    /**
     * A move to the right past the touch slop, more across than down, starts the drag.
     */
    private boolean handleTouch(MotionEvent event, boolean intercepting) {
        // Created lazily on a gesture's first event and released on UP or CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                // While intercepting, DOWN returns false so children still receive the gesture. In
                // onTouchEvent it returns true so the layout keeps getting the moves that follow.
                return !intercepting;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Example with touchSlop 8: dx 20 and dy 12 starts a drag, while dx 20 and dy 25
                // does not. A leftward move never starts one.
                if (!dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (settleAnimator != null) {
                        settleAnimator.cancel();
                    }
                    // Keeps an enclosing parent from taking the gesture once this layout owns the
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A negative scroll moves the content right. The max with zero keeps the
                    // content at rest when the finger returns left of where it went down.
                    scrollTo((int) -Math.max(0, dx), 0);
                }
                return dragging || !intercepting;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                if (dragging) {
                    // Units of 1000 give pixels per second, comparable with minFlingVelocity. Only
                    // a rightward fling has a positive velocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // Example with width 900: the integer threshold is 300, so a scrollX of -320
                    // dismisses the content even without a fling.
                    boolean dismiss = velocity > minFlingVelocity || -getScrollX() > getWidth() / 3;
                    settleTo(dismiss);
                }
                dragging = false;
                // Set to null so the next gesture obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                return wasDragging;
            default:
                return dragging;
        }
    }

    private void settleTo(boolean dismiss) {
        // Animates from the current scroll to minus the full width (fully off to the right) or
        // back to 0.
        settleAnimator = ValueAnimator.ofInt(getScrollX(), dismiss ? -getWidth() : 0);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), 0));
        if (dismiss) {
            settleAnimator.addListener(new AnimatorListenerAdapter() {
                // onAnimationEnd also runs after a cancel, such as a new drag stopping the settle.
                // This flag keeps a cancelled dismiss from reporting completion.
                private boolean canceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled && listener != null) {
                        listener.onSlideComplete(DragDismissLayout.this);
                    }
                }
            });
        }
        settleAnimator.start();
    }
}
