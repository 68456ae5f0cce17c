/*
 * Shows a themed dialog with two lyric-feedback entries. Tapping either entry closes the dialog
 * and shows the same success toast, and nothing else is sent anywhere. Items tagged "dialogItem"
 * get the theme's text color and a rounded background with a faint fill, dark on light themes and
 * light on dark themes. Every other tag goes to the parent theming.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.theme.dialog.DialogThemeFragment;

import free.download.mp3.audio.music.R;

import util.DimenUtils;
import util.DrawableUtils;
import util.ToastUtils;
import util.ViewUtils;

import theme.Theme;

public class LyricFeedbackDialog extends DialogThemeFragment implements View.OnClickListener {
    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if (!"dialogItem".equals(tag)) {
            return super.applyThemeAttribute(theme, tag, view);
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getTextColor());
            int strokeWidth = DimenUtils.dpToPx(view.getContext(), 2.0f);
            ViewUtils.setBackground(view, DrawableUtils.createRoundedDrawable(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF, theme.getBorderColor(), strokeWidth));
        }
        // Returns true for every "dialogItem" tag, even when the view is not a TextView, so the
        // parent never styles such views.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Both entries share this handler and the view id is not checked, so the two entries
        // behave the same.
        dismiss();
        ToastUtils.show(view.getContext(), R.string.lyric_feedback_succeed);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }
}
