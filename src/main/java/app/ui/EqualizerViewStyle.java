/*
 * Styles equalizer controls by string key: applyStyle matches the key, checks the view's type and
 * installs drawables coloured with the current theme colour, returning whether the key was
 * recognised. For the two seek bar keys it builds a state-list thumb from a base thumb image
 * layered over a tinted highlight, plus a layered track from createProgressDrawable. The theme
 * colour is read from ThemeManager on each call, so only styles applied after a theme change use
 * the new colour; drawables already installed are not updated by this class.
 */
package app.ui;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import common.AppContext;
import util.DimenUtils;
import util.ColorUtils;
import util.DrawableUtils;
import util.ViewUtils;
import resources.DrawableLoader;
import theme.ThemeManager;

public class EqualizerViewStyle {
    /**
     * Returns true for each recognised key even when the view has the wrong type and nothing
     * changes, and false only for an unknown key. A null style also gives false, because the
     * literal-first equals calls never throw on null. Callers can use false to fall back to other
     * handling.
     */
    public static boolean applyStyle(Context context, Object style, View view) {
        int themeColor = ThemeManager.getInstance().getTheme().getThemeColor();
        if ("spinnerBackground".equals(style)) {
            // Ripple background with fixed ARGB colours; unlike the other branches it does not use
            // the theme colour read above.
            ViewUtils.setBackground(view,
                    DrawableUtils.createRippleDrawable(0x1AFFFFFF, 0x26FFFFFF));
        } else if ("equalizerSelectBox".equals(style)) {
            if (view instanceof ImageView) {
            }
        } else if ("equalizerSeekBar".equals(style)) {
            if (view instanceof SeekBar) {
                // The vertical and horizontal seek bar variants differ only in these three
                // drawable resources; the layering and states are built the same way.
                Drawable seekbarThumb = DrawableLoader.getDrawable(context, R.drawable.equalizer_seekbar_thumb_v);
                Drawable seekbarLight = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_v_light);
                Drawable disableSeekbarLight = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_v_light_disabled);
                LayerDrawable selected = createLayerDrawable(seekbarThumb, seekbarLight, themeColor);
                // The disabled thumb stacks the same base thumb over the disabled highlight,
                // tinted with a fixed colour instead of the theme colour.
                LayerDrawable disable = createLayerDrawable(seekbarThumb, disableSeekbarLight, 0xFF818A94);
                StateListDrawable thumb = new StateListDrawable();
                // StateListDrawable uses the first entry whose state set matches, so the enabled
                // entry must be added before the default one or the disabled look would always
                // win.
                thumb.addState(ColorUtils.STATE_ENABLED, selected);
                thumb.addState(ColorUtils.STATE_DEFAULT, disable);
                ((SeekBar) view).setThumb(thumb);
                ((SeekBar) view).setProgressDrawable(createProgressDrawable());
            }
        } else if ("equalizerSeekBar2".equals(style)) {
            if (view instanceof SeekBar) {
                Drawable seekbarThumb = DrawableLoader.getDrawable(context, R.drawable.equalizer_seekbar_thumb_shu);
                Drawable seekbarLight = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_h_light);
                Drawable disableSeekbarLight = DrawableLoader.getDrawable(context, R.drawable.effect_seekbar_h_light_disabled);
                LayerDrawable selected = createLayerDrawable(seekbarThumb, seekbarLight, themeColor);
                LayerDrawable disable = createLayerDrawable(seekbarThumb, disableSeekbarLight, 0xFF818A94);
                StateListDrawable thumb = new StateListDrawable();
                thumb.addState(ColorUtils.STATE_ENABLED, selected);
                thumb.addState(ColorUtils.STATE_DEFAULT, disable);
                ((SeekBar) view).setThumb(thumb);
                ((SeekBar) view).setProgressDrawable(createProgressDrawable());
            }
        } else if ("equalizerRotateStepBar".equals(style)) {
            // Only the circle progress colour of the RotateStepBar is set from the theme here.
            if (view instanceof RotateStepBar) {
                ((RotateStepBar) view).setCircleProgressColor(themeColor);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Tints progressDrawable in place with a LightingColorFilter, which multiplies each colour
     * channel by the matching channel of color and adds 1, then stacks it above bg. The filter is
     * set on the passed object itself, so the caller's drawable is changed and not a copy.
     */
    public static LayerDrawable createLayerDrawable(Drawable bg, Drawable progressDrawable, int color) {
        progressDrawable.setColorFilter(new LightingColorFilter(color, 1));
        return new LayerDrawable(new Drawable[]{bg, progressDrawable});
    }

    /**
     * Builds a two-layer seek bar track: a fixed-colour background bar and a state-list fill using
     * the theme colour when enabled and a fixed colour otherwise. All three shapes share a 2dp
     * corner radius, converted to pixels with the application context.
     */
    public static LayerDrawable createProgressDrawable() {
        int themeColor = ThemeManager.getInstance().getTheme().getThemeColor();
        int radius = DimenUtils.dpToPx(AppContext.getInstance().getApplication(), 2.0F);
        // Both gradient stops are the same colour, so each GradientDrawable paints a solid rounded
        // bar and the orientation has no visible effect.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x33FFFFFF, 0x33FFFFFF});
        bg.setCornerRadius(radius);
        GradientDrawable selected = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{themeColor, themeColor});
        selected.setCornerRadius(radius);
        GradientDrawable disable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xFF818A94, 0xFF818A94});
        disable.setCornerRadius(radius);
        StateListDrawable progressDrawable = new StateListDrawable();
        progressDrawable.addState(ColorUtils.STATE_ENABLED, selected);
        progressDrawable.addState(ColorUtils.STATE_DEFAULT, disable);
        LayerDrawable layerProgress = new LayerDrawable(new Drawable[]{bg, progressDrawable});
        // Tagging the layers with android.R.id.background and android.R.id.progress lets
        // progress-bar code find the track and the fill layer it clips to the current progress by
        // id rather than by index.
        layerProgress.setId(0, android.R.id.background);
        layerProgress.setId(1, android.R.id.progress);
        return layerProgress;
    }
}
