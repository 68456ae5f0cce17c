package com.prisario.music.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import util.ColorUtils;
import util.DimenUtils;
import util.DrawableUtils;

/**
 * A check box drawn as an image: its selected state is the checked state, so an image tint list
 * with a selected colour shows it. Without an image from the layout it shows a white outlined box
 * that fills when selected. A click toggles it before the click listener runs.
 */
public class SelectBox extends AppCompatImageView {

    /**
     * Hears every setSelected: fromUser is true for a click, false for a call from code.
     */
    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected);
    }

    private OnSelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (getDrawable() == null) {
            int size = DimenUtils.dpToPx(context, 18);
            int radius = DimenUtils.dpToPx(context, 3);
            GradientDrawable checked = DrawableUtils.createRoundRect(radius, Color.WHITE);
            checked.setSize(size, size);
            GradientDrawable unchecked = DrawableUtils.createRoundRectStroke(radius, DimenUtils.dpToPx(context, 2), Color.WHITE, Color.TRANSPARENT);
            unchecked.setSize(size, size);
            setImageDrawable(ColorUtils.createStateDrawable(unchecked, checked, null));
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setSelected(!isSelected(), true);
        return super.performClick();
    }

    @Override
    public void setSelected(boolean selected) {
        setSelected(selected, false);
    }

    private void setSelected(boolean selected, boolean fromUser) {
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, fromUser, selected);
        }
    }
}
