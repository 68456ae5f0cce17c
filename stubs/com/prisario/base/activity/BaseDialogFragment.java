package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the maker's shared library class com.prisario.base.activity.BaseDialogFragment (not
 * served by any registry), a small working replacement written from its callers: a DialogFragment
 * that keeps its host activity and whether the screen is in landscape, and sizes, dims and paints
 * its window from the hooks in onStart and on every configuration change.
 */
public abstract class BaseDialogFragment<A extends FragmentActivity> extends DialogFragment {

    protected A activity;
    protected boolean landscape;
    /**
     * The window's background: getBackgroundDrawable() drawn inside the corners set with
     * setRadiusArray (square by default). It exists from onCreate on.
     */
    protected RoundedBackground background;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (A) context;
        landscape = isLandscape(context.getResources().getConfiguration());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        background = new RoundedBackground();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateWindow(getResources().getConfiguration());
    }

    /**
     * Updates landscape, lets applyCoverStyle follow it and sizes the window again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = isLandscape(newConfig);
        applyCoverStyle(landscape);
        updateWindow(newConfig);
    }

    /**
     * Gives the window its background, dim amount, soft input mode and size: the whole screen when
     * isFullscreen(), else 90% of the shorter screen side wide and computeHeight(configuration) high.
     * Does nothing before the dialog exists.
     */
    private void updateWindow(Configuration configuration) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        setDialogBackground(background);
        window.setDimAmount(getDimAmount());
        window.setSoftInputMode(getSoftInputMode());
        if (isFullscreen()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
            window.setLayout(width, computeHeight(configuration));
        }
    }

    /**
     * Puts the drawable on the window. When it is the base's own background, that first takes the
     * current getBackgroundDrawable(), so setting it again after a theme change shows the new theme.
     * Does nothing before the dialog exists.
     */
    protected void setDialogBackground(Drawable drawable) {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        if (drawable == background) {
            background.setWrappedDrawable(getBackgroundDrawable());
        }
        dialog.getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * What the window shows behind the content.
     */
    protected abstract Drawable getBackgroundDrawable();

    /**
     * How much the screen behind the dialog is darkened, from 0 (not at all) to 1 (black).
     */
    protected float getDimAmount() {
        return 0.6f;
    }

    /**
     * The window height in pixels for the configuration: getHeightRatio() of the screen height when
     * that is above 0, else WRAP_CONTENT (the default ratio is 0).
     */
    protected int computeHeight(Configuration configuration) {
        float ratio = getHeightRatio();
        if (ratio > 0) {
            return (int) (getResources().getDisplayMetrics().heightPixels * ratio);
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The share of the screen height the default computeHeight gives the window; 0 wraps the content.
     */
    protected float getHeightRatio() {
        return 0;
    }

    /**
     * True when the window fills the screen; false by default.
     */
    protected boolean isFullscreen() {
        return false;
    }

    /**
     * The window's soft input mode (WindowManager.LayoutParams.SOFT_INPUT_*); 0, unspecified, by
     * default.
     */
    protected int getSoftInputMode() {
        return 0;
    }

    /**
     * Called with the new orientation after a configuration change (landscape already holds it).
     * Does nothing by default.
     */
    protected void applyCoverStyle(boolean landscape) {
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Draws a drawable clipped to a rounded rectangle whose eight corner radii (x, y for top-left,
     * top-right, bottom-right, bottom-left) are set with setRadiusArray. It counts as translucent, so
     * the cut corners show what is behind the window.
     */
    public static class RoundedBackground extends androidx.appcompat.graphics.drawable.DrawableWrapper {

        private final Path path = new Path();
        private final RectF rect = new RectF();
        private float[] radii = new float[8];

        public RoundedBackground() {
            super(null);
        }

        public void setRadiusArray(float[] radii) {
            this.radii = radii;
            invalidateSelf();
        }

        /**
         * Draws the drawable from now on, over the current bounds.
         */
        @Override
        public void setWrappedDrawable(Drawable drawable) {
            super.setWrappedDrawable(drawable);
            if (drawable != null) {
                drawable.setBounds(getBounds());
                invalidateSelf();
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(Canvas canvas) {
            rect.set(getBounds());
            path.reset();
            path.addRoundRect(rect, radii, Path.Direction.CW);
            int save = canvas.save();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
