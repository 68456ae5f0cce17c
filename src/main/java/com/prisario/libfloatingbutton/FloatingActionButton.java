/*
 * A circular floating button view that draws a shadowed filled circle, an optional centred image
 * and a ripple overlay, and sizes itself as a square. Hiding and showing slide it vertically by
 * its height plus bottom margin with a TranslateAnimation. The visibilityState field holds the
 * target visibility and is shared by hide, show, both posted runnables and animateTranslation, so
 * a repeated request for the current target does nothing. attachToRecyclerView registers a
 * listener that calls show when the list scrolls up and hide when it scrolls down past
 * scrollThreshold.
 */
package com.prisario.libfloatingbutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import resources.DrawableLoader;

import util.DimenUtils;
import util.DrawableUtils;
import common.SimpleAnimationListener;

import floatingbutton.AdapterCallback;
import floatingbutton.FloatingButtonStyleable;

public class FloatingActionButton extends View {

    //region Private Fields

    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    /**
     * Minimum vertical scroll step, 4dp in pixels, passed to the scroll listener so small jitters
     * don't toggle the button.
     */
    private final int scrollThreshold;

    /**
     * Layer type saved when an animation starts and put back when it ends.
     */
    private int savedLayerType = View.LAYER_TYPE_NONE;

    private int shadowColor;
    private int normalColor;
    /**
     * Zero means no pressed color, so onDraw keeps normalColor while pressed.
     */
    private int pressedColor;

    private Paint paint;

    private Drawable rippleDrawable;
    private Drawable imageDrawable;

    /**
     * Zero means updateBounds uses a 36dp image width.
     */
    private int imageSize;

    final private Rect imageBounds = new Rect();
    final private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    final private Rect circleBounds = new Rect();
    /**
     * Target visibility, which can differ from getVisibility() while an animation is running
     * because the view stays VISIBLE until the animation ends.
     */
    private int visibilityState;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Slides up from below the bottom edge, shifted by height plus bottom margin, back to
            // its resting position.
            animateTranslation(getHeight() + getMarginBottom(), 0, VISIBLE);
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateTranslation(0, getHeight() + getMarginBottom(), INVISIBLE);
        }
    };
    //endregion

    //region Constructor

    public FloatingActionButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shadowRadius = DimenUtils.dpToPx(context, 2);
        shadowDx = DimenUtils.dpToPx(context, 0);
        shadowDy = DimenUtils.dpToPx(context, 1);
        scrollThreshold = DimenUtils.dpToPx(context, 4);

        // Default shadow and fill colors, used unless the attributes override them.
        shadowColor = 0x33000000;
        normalColor = 0xFF5677FC;

        // Default ripple color, kept local because only setRippleColor consumes it.
        int rippleColor = 0x33ffffff;
        // With no attrs, for example when built from code, the defaults set above stay in place.
        if (attrs != null) {
            //尝试读取style
            TypedArray a = context.obtainStyledAttributes(attrs, FloatingButtonStyleable.FLOATING_ACTION_BUTTON);
            try {
                shadowRadius = a.getDimensionPixelSize(FloatingButtonStyleable.SHADOW_RADIUS, shadowRadius);
                shadowDx = a.getDimensionPixelSize(FloatingButtonStyleable.SHADOW_DX, shadowDx);
                shadowDy = a.getDimensionPixelSize(FloatingButtonStyleable.SHADOW_DY, shadowDy);
                shadowColor = a.getColor(FloatingButtonStyleable.SHADOW_COLOR, shadowColor);
                normalColor = a.getColor(FloatingButtonStyleable.NORMAL_COLOR, normalColor);
                pressedColor = a.getColor(FloatingButtonStyleable.PRESSED_COLOR, pressedColor);
                rippleColor = a.getColor(FloatingButtonStyleable.RIPPLE_COLOR, rippleColor);
                imageSize = a.getDimensionPixelSize(FloatingButtonStyleable.IMAGE_SIZE, imageSize);
                int imageId = a.getResourceId(FloatingButtonStyleable.IMAGE_SRC, 0);
                if (imageId != 0) {
                    imageDrawable = DrawableLoader.getDrawable(context, imageId);
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if an attribute lookup
                // throws.
                a.recycle();
            }
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The shadow is part of the paint, so every circle drawn with it carries the shadow.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        setRippleColor(rippleColor);
        // Starts from the view's initial visibility so the first show or hide compares against the
        // real state.
        visibilityState = getVisibility();
    }
    //endregion

    //region Accessible Methods

    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    /**
     * Example: 60x60 view, no padding, shadowDx 0, shadowDy 3, shadowRadius 6 gives circle
     * (0,0,60,60), offset to (0,-3,60,57), inset to (6,3,54,51), width 48; with a 36px image the
     * inset is (48-36)/2 = 6, giving image bounds (12,9,48,45).
     */
    private void updateBounds(int width, int height) {
        // Skipped for a zero-sized view, leaving earlier bounds unchanged.
        if (width > 0 && height > 0) {
            circleBounds.set(
                    getPaddingLeft(),
                    getPaddingTop(),
                    width - getPaddingRight(),
                    height - getPaddingBottom());
            // Shifting against the shadow offset and insetting by the radius keeps the offset,
            // blurred shadow inside the view.
            circleBounds.offset(-shadowDx, -shadowDy);
            circleBounds.inset(shadowRadius, shadowRadius);

            imageBounds.set(circleBounds);
            int imageWidth = imageSize;
            if (imageWidth == 0) {
                imageWidth = DimenUtils.dpToPx(getContext(), 36);
            }
            // If the image is wider than the circle this inset is negative and the image bounds
            // grow past the circle.
            int inset = (imageBounds.width() - imageWidth) / 2;

            imageBounds.inset(inset, inset);
        }
    }

    /**
     * Animates only the Y translation, keeping the current X, over 200 ms.
     */
    private void animateTranslation(int from, int to, int newState) {
        // A request for the state already targeted is dropped, so repeated hide or show calls
        // don't restart the slide.
        if (visibilityState == newState) {
            return;
        }
        visibilityState = newState;

        // Cancels any running slide before the new one starts.
        clearAnimation();

        Animation animation = new TranslateAnimation(
                getTranslationX(),
                getTranslationX(), from, to);
        animation.setDuration(200L);
        // No fill-after, so the view returns to its untranslated spot at the end; onAnimationEnd
        // then applies visibilityState, which hides it after a hide.
        animation.setFillAfter(false);
        animation.setInterpolator(interpolator);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is forced VISIBLE during both directions so the slide itself can be
                // seen.
                savedLayerType = getLayerType();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the field rather than newState, so it applies the latest target set by any
                // later call.
                setVisibility(visibilityState);
                setLayerType(savedLayerType, null);
            }
        });
        startAnimation(animation);
    }

    /**
     * Transparent base with a ripple in the given color; the callback lets the drawable ask this
     * view to redraw it.
     */
    private void setRippleColor(int color) {
        rippleDrawable = DrawableUtils.createRippleDrawable(Color.TRANSPARENT, color);
        rippleDrawable.setCallback(this);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the ripple here lets its invalidations and scheduled animation frames reach
        // this view.
        return who == rippleDrawable || super.verifyDrawable(who);
    }

    @SuppressLint("NewApi")
    @Override
    public void drawableHotspotChanged(float x, float y) {
        if (rippleDrawable != null) {
            // Moves the ripple origin to the touch point.
            rippleDrawable.setHotspot(x, y);
        }
        super.drawableHotspotChanged(x, y);
    }

    @Override
    protected void drawableStateChanged() {
        if (rippleDrawable != null) {
            // Passes the view's states, such as pressed, to the ripple and the image so they
            // change appearance with it.
            rippleDrawable.setState(getDrawableState());
        }
        if (imageDrawable != null) {
            imageDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }


    //endregion

    public void attachToRecyclerView(RecyclerView recyclerView, AdapterCallback callback, RecyclerView.OnScrollListener listener) {
        // Each call adds a new listener to the RecyclerView; a null delegate listener is allowed
        // because the bridge checks it before forwarding.
        ScrollListenerBridge scrollListener = new ScrollListenerBridge();
        scrollListener.setAdapterCallback(callback);
        scrollListener.setDelegateListener(listener);
        scrollListener.setScrollThreshold(scrollThreshold);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void hide() {
        hideMaybeAnimated(true);
    }

    public void hideMaybeAnimated(boolean shouldAnimated) {
        // Clearing both pending runnables lets only the latest show or hide request run.
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);

        if (shouldAnimated) {
            // The animated hide is posted to the view's message queue and not run inline.
            post(hideRunnable);
        } else {
            // The immediate path sets the target, cancels any slide and applies the visibility at
            // once.
            visibilityState = INVISIBLE;
            clearAnimation();
            setVisibility(visibilityState);
        }
    }

    public void show() {
        showMaybeAnimated(true);
    }

    public void showMaybeAnimated(boolean shouldAnimated) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);

        if (shouldAnimated) {
            post(showRunnable);
        } else {
            visibilityState = VISIBLE;
            clearAnimation();
            setVisibility(visibilityState);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pressed color is used only while pressed and when it is non-zero.
        if (isPressed() && pressedColor != 0) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(normalColor);
        }

        // The radius is half the circle bounds' width, and drawing order puts the image over the
        // circle and the ripple on top of both.
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2.0f, paint);
        if (imageDrawable != null) {
            imageDrawable.setBounds(imageBounds);
            imageDrawable.draw(canvas);
        }
        if (rippleDrawable != null) {
            rippleDrawable.setBounds(circleBounds);
            rippleDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller side, using 56dp for an AT_MOST side and the spec size otherwise; for
        // example, an AT_MOST width and height at density 2 give 112px, and a 4px shadow radius
        // adds 8, for an exact 120x120.
        int finalWidth = Math.min(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ?
                        DimenUtils.dpToPx(getContext(), 56) :
                        MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?
                        DimenUtils.dpToPx(getContext(), 56) :
                        MeasureSpec.getSize(heightMeasureSpec));

        if (shadowRadius > 0) {
            finalWidth += 2 * shadowRadius;
        }
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still handles clicks; the switch below only manages the pressed state and
        // redraw.
        boolean handled = super.onTouchEvent(event);

        // Disabled or hidden buttons get no pressed-state changes.
        if (isEnabled() && getVisibility() == VISIBLE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    invalidate();
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    invalidate();
                    break;
            }
        }

        return handled;
    }

    public void setImageDrawable(Drawable d) {
        // Bounds are not set here; onDraw applies imageBounds on each draw, and null simply draws
        // no image.
        imageDrawable = d;
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageDrawable(DrawableLoader.getDrawable(getContext(), resId));
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }


    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Re-applies the shadow layer because the color is stored in the paint, not read at draw
        // time.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        invalidate();
    }

    /**
     * Maps scroll direction to show and hide and forwards every scroll event to an optional
     * delegate listener before the direction check in the base class.
     */
    private class ScrollListenerBridge extends ScrollDirectionListener {
        private RecyclerView.OnScrollListener delegateListener;

        private void setAdapterCallback(AdapterCallback callback) {
        }

        @Override
        public void onScrollUp() {
            show();
        }

        @Override
        public void onScrollDown() {
            hide();
        }

        public void setDelegateListener(RecyclerView.OnScrollListener listener) {
            this.delegateListener = listener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (delegateListener != null)
                delegateListener.onScrollStateChanged(recyclerView, newState);
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (delegateListener != null)
                delegateListener.onScrolled(recyclerView, dx, dy);
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
