/*
 * Lets the user edit downloaded lyric text before saving it. newInstance parks the text in
 * ObjectStash, createContentView takes it back out into an editable field, and OK hands the edited
 * text to the hosting ActivityLrcNetSearch. The scroll view around the editor has a capped height
 * and shows the extra layout while a finger is down. Theme tags "dialogEditText" and
 * "dialogEditTextBackground" style the field and its frame, and any other tag goes to the parent.
 */
package app.dialog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.theme.dialog.DialogThemeFragment;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import free.download.mp3.audio.music.R;

import util.DimenUtils;
import util.EditTextUtil;
import util.ObjectStash;
import common.ScreenUtils;
import util.ToastUtils;
import util.ViewUtils;

import theme.Theme;

public class LyricNetSaveDialog extends DialogThemeFragment implements View.OnClickListener {
    private EditText inputEdit;
    private String lyricContent;

    /**
     * The lyric text goes through ObjectStash. The empty bundle exists only so
     * getArguments() is non-null in createContentView.
     */
    public static LyricNetSaveDialog newInstance(String lyricContent) {
        LyricNetSaveDialog dialog = new LyricNetSaveDialog();
        Bundle bundle = new Bundle();
        ObjectStash.put("DialogLyricNetSave_lyricContent", lyricContent);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        // Resizes the window when the keyboard opens, so the editor and buttons are laid out in
        // the space that remains.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    /**
     * Receives the scroll view's dispatched touches. A press shows the extra layout, and a lift or
     * a cancelled gesture hides it again, so it is visible only during a touch. Moves between DOWN
     * and UP change nothing.
     */
    private void onScrollTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setExtraLayoutVisible(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setExtraLayoutVisible(false);
        }
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        int color;
        if ("dialogEditText".equals(tag)) {
            EditText edit = (EditText) view;
            edit.setTextColor(theme.getTextColor());
            edit.setHintTextColor(theme.getHintColor());
            if (theme.isLightTheme()) {
                color = 0x4D000000;
            } else {
                color = 0x4DFFFFFF;
            }
            // Replaces the theme hint color set two lines earlier with a translucent black or
            // white hint, chosen by theme lightness.
            edit.setHintTextColor(color);
            // Makes the field itself transparent; the visible frame comes from the view tagged
            // "dialogEditTextBackground".
            ViewUtils.setBackground(view, new ColorDrawable(0));
            return true;
        } else if (!"dialogEditTextBackground".equals(tag)) {
            return super.applyThemeAttribute(theme, tag, view);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            int strokeColor = theme.isLightTheme() ? 0x1A000000 : 0x26FFFFFF;
            // Draws a 1dp stroke with 2dp corners, in translucent black on light themes and
            // translucent white otherwise.
            drawable.setStroke(DimenUtils.dpToPx(view.getContext(), 1.0f), strokeColor);
            drawable.setCornerRadius(DimenUtils.dpToPx(view.getContext(), 2.0f));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String input = EditTextUtil.getText(this.inputEdit, true);
            // An empty entry shows a toast and returns without dismissing, so the user can keep
            // editing.
            if (TextUtils.isEmpty(input)) {
                ToastUtils.showWithDuration(this.activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                return;
            }
            // Dismisses before calling saveLyric. The cast requires the host activity to be
            // ActivityLrcNetSearch.
            dismiss();
            ((ActivityLrcNetSearch) this.activity).saveLyric(input);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the editor each time the dialog resumes, so typing goes straight into it.
        this.inputEdit.requestFocus();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // newInstance always sets a bundle, so the stashed text is read on the normal path. The
        // key must match the one used in newInstance.
        if (getArguments() != null) {
            this.lyricContent = (String) ObjectStash.get("DialogLyricNetSave_lyricContent", true);
        }
        View root = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView scrollView = root.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the height at 52% of the screen, for example 1040 px on a 2000 px screen, so long
        // lyrics scroll within this view.
        scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(this.activity) * 0.52f));
        scrollView.setOnDispatchTouchListener((view, event) -> onScrollTouch(view, event));
        this.inputEdit = root.findViewById(R.id.lrc_edit_input);
        this.inputEdit.setText(this.lyricContent);
        return root;
    }
}
