/*
 * Lets the user choose an accent colour from a grid of preset colours, from a free colour picker
 * on the second page of a ViewFlipper, or by resetting to the theme's main colour through the
 * default option. The grid selection, picker changes and default taps all write into
 * selectedColor. Each of them keeps the default box and label selected exactly when that colour
 * equals the main colour. Nothing takes effect until OK, which dismisses and hands selectedColor
 * to the theme factory, while cancel simply drops it. The picker's height is matched to the
 * flipper's after layout, both on start and on configuration change.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AccentColorAdapter;

import app.skin.CustomColorThemeFactory;
import app.theme.dialog.ThemedBaseFragment;

import com.prisario.music.view.ColorPickerView;
import com.prisario.music.view.SpacingItemDecoration;

import free.download.mp3.audio.music.R;

import util.ColorUtils;
import util.DimenUtils;
import common.ScreenUtils;

import theme.Theme;
import theme.ThemeManager;

public class AccentColorDialog extends ThemedBaseFragment
        implements AccentColorAdapter.SelectionListener, View.OnClickListener,
        ColorPickerView.OnColorChangedListener {

    /**
     * Child 1 is shown when the adapter requests a custom colour, and child 0 comes back when the
     * previous button is pressed.
     */
    private ViewFlipper flipper;
    private ColorPickerView colorPicker;
    private RecyclerView recycler;
    private AccentColorAdapter adapter;
    private Theme theme;
    private View defaultSelect;
    private View defaultText;
    /**
     * Pending choice shared by the grid, the picker and the default option; it is only applied by
     * the OK branch of onClick.
     */
    private int selectedColor;

    private View previousButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accent_color_picker, null);
        theme = ThemeManager.getInstance().getTheme();

        flipper = view.findViewById(R.id.accent_color_flipper);
        // Both transitions are 150 ms fades, and the out animation needs its own AlphaAnimation
        // instance running from 1 to 0.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(150);
        flipper.setInAnimation(animation);
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(150);
        flipper.setOutAnimation(animation);

        colorPicker = view.findViewById(R.id.accent_color_picker);
        colorPicker.setOnColorChangedListener(this);

        recycler = view.findViewById(R.id.accent_color_recycler);
        recycler.addItemDecoration(new SpacingItemDecoration(DimenUtils.dpToPx(activity, 8f)));
        adapter = new AccentColorAdapter(inflater, CustomColorThemeFactory.PRESET_COLORS);
        adapter.setSelectionListener(this);
        // Presets are laid out four per row, with the 8 dp spacing decoration added above.
        recycler.setLayoutManager(new GridLayoutManager(activity, 4));
        recycler.setAdapter(adapter);

        defaultSelect = view.findViewById(R.id.accent_color_default_select);
        defaultText = view.findViewById(R.id.accent_color_default_text);
        defaultSelect.setOnClickListener(this);
        defaultText.setOnClickListener(this);

        View cancel = view.findViewById(R.id.dialog_button_cancel);
        cancel.setOnClickListener(this);
        View ok = view.findViewById(R.id.dialog_button_ok);
        ok.setOnClickListener(this);
        previousButton = view.findViewById(R.id.dialog_button_previous);
        previousButton.setOnClickListener(this);
        // The previous button stays hidden until onCustomColorRequested shows the picker page.
        previousButton.setVisibility(View.GONE);

        selectedColor = theme.getThemeColor();
        // The default option starts selected when the current accent equals the main colour, for
        // example when the accent has never been changed.
        boolean isDefaultAccentColor = theme.getThemeColor() == theme.getMainColor();
        defaultSelect.setSelected(isDefaultAccentColor);
        defaultText.setSelected(isDefaultAccentColor);
        colorPicker.setColor(selectedColor);
        // The picker and the grid both start on the current accent, so either page shows the same
        // colour when opened.
        adapter.setSelectedColor(theme.getThemeColor());
        return view;
    }

    @Override
    public void onColorChanged(int color) {
        // Called by the picker; only the pending colour and the default box change here.
        selectedColor = color;
        boolean isDefaultAccentColor = theme.getMainColor() == color;
        defaultSelect.setSelected(isDefaultAccentColor);
        defaultText.setSelected(isDefaultAccentColor);
    }

    @Override
    public void onCustomColorRequested() {
        // Switches to the picker page, which the previous button can undo.
        flipper.setDisplayedChild(1);
        previousButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // The cast requires the installed theme factory to be a CustomColorThemeFactory; any
            // other factory throws ClassCastException here, after the dialog has already been
            // dismissed.
            dismiss();
            ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).setThemeColor(selectedColor);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_button_previous) {
            previousButton.setVisibility(View.GONE);
            flipper.setDisplayedChild(0);
        } else if (!defaultSelect.isSelected()) {
            // Resetting moves the picker, the grid and selectedColor to the main colour together.
            colorPicker.setColor(selectedColor = theme.getMainColor());
            adapter.setSelectedColor(selectedColor);
            defaultSelect.setSelected(true);
            defaultText.setSelected(true);
        }
    }

    @Override
    public void onColorSelected(int color) {
        selectedColor = color;
        boolean isDefaultAccentColor = theme.getMainColor() == color;
        defaultSelect.setSelected(isDefaultAccentColor);
        defaultText.setSelected(isDefaultAccentColor);
        // Keeps the picker in step with the grid, so switching to the picker page starts from the
        // preset just chosen.
        colorPicker.setColor(color);
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            // The box is tinted 0x66000000 (40% black) on light themes or 0x80ffffff (50% white)
            // on dark ones, with the main colour as the list's second colour.
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtils.createColorStateList(theme.isLightTheme() ? 0x66000000 : 0x80ffffff,
                            theme.getMainColor()));
            return true;
        } else if ("dialogSelectMessage".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(theme.getSecondaryTextColor(),
                    theme.getMainColor()));
            return true;
        } else {
            // Tags not handled here fall back to the base fragment's theming.
            return super.applyThemeAttribute(theme, tag, view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateColorPickerHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColorPickerHeight();
    }

    private void updateColorPickerHeight() {
        if (colorPicker != null) {
            // Posting defers the resize until the flipper has been laid out, so getHeight()
            // returns the real height rather than 0.
            colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = colorPicker.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = flipper.getHeight();
                        colorPicker.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    @Override
    protected int computeHeight(Configuration newConfig) {
        // Small landscape screens, those whose getMinScreenSize is under 500, get 90% of the
        // usable height; for example a usable height of 400 gives 360.
        if (ScreenUtils.isLandscape(newConfig)) {
            int minSize = ScreenUtils.getMinScreenSize(activity);
            if (minSize < 500) {
                return (int) (ScreenUtils.getUsableHeight(activity) * 0.9f);
            }
        }
        return super.computeHeight(newConfig);
    }
}
