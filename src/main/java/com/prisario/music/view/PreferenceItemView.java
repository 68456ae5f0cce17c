/*
 * Builds a settings row in code from three layout attributes. A vertical stack holds the title and
 * the tips line and takes the free width. A SelectBox follows when the row is checkable. The row's
 * selected state drives the box and is reported through setSelected.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DimenUtils;

/**
 * A settings row: a title from android:title, a tips line under it from android:summary (hidden
 * while empty) and, when android:checkable is true, a check box at the end that shows the row's
 * selected state.
 */
public class PreferenceItemView extends LinearLayout {

    /**
     * Hears the selected state change, whoever changed it.
     */
    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean value);
    }

    private final TextView tipsView;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The position of each attribute in this array is the index read below: 0 is title, 1 is
        // checkable, 2 is summary.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.title, android.R.attr.checkable, android.R.attr.summary});
        CharSequence title = a.getText(0);
        boolean checkable = a.getBoolean(1, false);
        CharSequence tips = a.getText(2);
        a.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DimenUtils.dpToPx(context, 56));
        int padding = DimenUtils.dpToPx(context, 16);
        // Only the sides get 16dp; the top and bottom padding from the layout are kept.
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(title);
        titleView.setTag("itemTextColor");
        texts.addView(titleView);
        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsView.setTag("itemTextExtraColor");
        texts.addView(tipsView);
        setTips(tips);
        // Width 0 with weight 1 gives the texts all the width the box leaves over.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (checkable) {
            SelectBox box = new SelectBox(context, null);
            // The box takes no touches of its own. Its look follows the row, because
            // View.setSelected passes the selected state down to the children.
            box.setClickable(false);
            box.setTag("selectBox");
            addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setTips(int resId) {
        setTips(getContext().getText(resId));
    }

    private void setTips(CharSequence tips) {
        tipsView.setText(tips);
        // A null or empty tip hides the line, so the title stands alone.
        tipsView.setVisibility(tips == null || tips.length() == 0 ? GONE : VISIBLE);
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Also selects the check box; a change of state is reported to the listener.
     */
    @Override
    public void setSelected(boolean selected) {
        // The comparison must come before super, since isSelected equals selected afterwards.
        // Setting the same state again reports nothing.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && listener != null) {
            listener.onPreferenceChanged(this, selected);
        }
    }
}
