/*
 * Shows a tip about simultaneous playback with a square cover image and a single OK button that
 * dismisses it. In a Chinese locale the message joins two numbered resource strings; otherwise
 * only the second is shown. The cover's square spec is set from the orientation when the view is
 * created, and the theme hook colors the OK button and the cover.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import util.DimenUtils;
import util.DrawableUtils;
import lib.LocaleUtils;
import util.ViewUtils;
import theme.Theme;
import app.theme.dialog.ThemedBaseFragment;

import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareSpec;

import free.download.mp3.audio.music.R;

public class SimultaneousTipDialog extends ThemedBaseFragment implements View.OnClickListener {
    private SquareImageView cover;

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        cover = rootView.findViewById(R.id.dialog_title);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String message;
        if (LocaleUtils.isChinese()) {
            // The numbered prefixes "1、" and "2、" are built in code, with a newline between the
            // two parts.
            message = "1、" + activity.getString(R.string.simultaneous_play_dialog_msg_1) + "\n2、" + activity.getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            message = activity.getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) rootView.findViewById(R.id.dialog_message)).setText(message);
        applyCoverStyle(landscape);
        return rootView;
    }

    @Override
    protected void applyCoverStyle(boolean landscape) {
        if (cover != null) {
            // The square scale depends on orientation: 0.24 in landscape and 0.3 otherwise. The
            // null check skips calls made before the cover is found.
            float scale = this.landscape ? 0.24F : 0.3F;
            cover.setSquare(SquareSpec.of(0, scale));
        }
    }

    @Override
    public void onClick(View v) {
        // The only registered click listener is the OK button, so any click here closes the
        // dialog.
        dismiss();
    }

    @Override
    public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            // The OK button gets a rounded selector built from the theme color, with a 4 dp corner
            // radius converted to pixels for this view's context.
            int radius = DimenUtils.dpToPx(view.getContext(), 4.0F);
            ViewUtils.setBackground(view, DrawableUtils.createRoundedSelector(theme.getThemeColor(),
                    0x1AFFFFFF, radius));
            return true;
        } else if ("dialogImage".equals(tag)) {
            view.setBackgroundColor(theme.getThemeColor());
            return true;
        }
        return super.applyThemeAttribute(theme, tag, view);
    }
}
