/*
 * Lets the user choose a playlist size limit from a fixed set of rows, one of which takes a custom
 * number. Each child of the container is a row whose first child shows the selection, and that
 * selected state is the only record of the choice until OK. The rows are seeded from
 * PlaylistLimitSettings. OK saves the selected row's index, together with the parsed number when
 * row 7 (the custom one) is chosen. Focusing the text field selects its row, and the keyboard is
 * hidden whenever the dialog is dismissed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.theme.dialog.ThemedBaseFragment;

import free.download.mp3.audio.music.R;

import util.EditTextUtil;
import utils.IntParser;
import util.KeyboardUtils;
import util.ToastUtils;

import theme.Theme;

import playlist.PlaylistLimitSettings;

public class PlaylistLimitDialog extends ThemedBaseFragment implements View.OnClickListener {

    private ViewGroup limitContainer;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

        limitContainer = view.findViewById(R.id.playlist_limit_container);
        int limitIndex = PlaylistLimitSettings.getLimitIndex();
        // Every child of the container must be a ViewGroup whose first child carries the selected
        // state; the cast fails otherwise.
        for (int i = 0; i < limitContainer.getChildCount(); i++) {
            ViewGroup itemView = (ViewGroup) limitContainer.getChildAt(i);
            itemView.getChildAt(0).setSelected(i == limitIndex);
            itemView.setOnClickListener(this);
        }
        input = view.findViewById(R.id.playlist_limit_edittext);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the field selects its parent row by reusing the row branch of
                    // onClick; this relies on the field sitting directly inside one of the
                    // container's rows.
                    onClick((View) input.getParent());
                }
            }
        });
        int customLimit = PlaylistLimitSettings.getCustomLimit();
        // A stored custom limit of zero or less leaves the field empty so its hint shows.
        if (customLimit > 0) {
            input.setText(String.valueOf(customLimit));
        }
        return view;
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextUtil.setUnderlineColors(editText, theme.getDividerColor(), theme.getThemeColor());
            // The hint uses alpha 0x4d, about 30%, in black on light themes and white on dark
            // ones.
            editText.setHintTextColor(theme.isLightTheme() ? 0x4d000000 : 0x4dffffff);
            return true;
        } else {
            return super.applyThemeAttribute(theme, tag, view);
        }
    }

    private int getSelectedLimitIndex() {
        for (int i = 0; i < limitContainer.getChildCount(); i++) {
            ViewGroup itemView = (ViewGroup) limitContainer.getChildAt(i);
            if (itemView.getChildAt(0).isSelected()) {
                return i;
            }
        }
        // When no row is selected, index 4 is used.
        return 4;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            int selectIndex = getSelectedLimitIndex();
            // Fixed rows are saved with -1 as the custom size.
            if (selectIndex != 7) {
                PlaylistLimitSettings.setLimit(selectIndex, -1);
            } else {
                // Empty or non-numeric text parses to -1, so it is rejected like "0"; for example
                // "50" is saved as 50, while "abc" shows the error and leaves the dialog open.
                int customLimitSize = IntParser.parseInt(EditTextUtil.getText(input, true), -1);
                if (customLimitSize <= 0) {
                    ToastUtils.show(activity, R.string.input_error);
                    return;
                } else {
                    PlaylistLimitSettings.setLimit(selectIndex, customLimitSize);
                }
            }
            dismiss();
        } else {
            // Any other click comes from a row, and only the clicked row stays selected.
            for (int i = 0; i < limitContainer.getChildCount(); i++) {
                ViewGroup itemView = (ViewGroup) limitContainer.getChildAt(i);
                itemView.getChildAt(0).setSelected(v == itemView);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing while the field has focus would otherwise leave the soft keyboard open.
        KeyboardUtils.hideKeyboard(input, activity);
    }

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }
}
