package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import free.download.mp3.audio.music.R;

import common.ScreenUtils;
import theme.ThemeManager;

/**
 * A dialog with a title, a message or a content view, and up to two buttons, styled with the
 * current theme.
 */
public class ConfirmDialog {

    /**
     * What the dialog shows. An empty title, message or button text leaves that part out.
     */
    public static class ConfirmDialogBuilder {
        public String title;
        public String message;
        /**
         * Shown under the message, e.g. an input field.
         */
        public View contentView;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener onDismissListener;
        /**
         * The window's soft input mode; 0 keeps the default.
         */
        public int softInputMode;
    }

    /**
     * Shows the dialog over the activity. A button with a listener calls it and leaves closing the
     * dialog to it (through the DialogInterface or DialogTracker); a button without one closes the
     * dialog.
     */
    public static void show(Activity activity, ConfirmDialogBuilder builder) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_confirm_dialog, null);
        Dialog dialog = createDialog(activity, view);
        setText(view.findViewById(R.id.confirm_dialog_title), builder.title);
        setText(view.findViewById(R.id.confirm_dialog_message), builder.message);
        if (builder.contentView != null) {
            ((ViewGroup) view.findViewById(R.id.confirm_dialog_content)).addView(builder.contentView);
        }
        bindButton(dialog, view.findViewById(R.id.confirm_dialog_positive), builder.positiveText,
                builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(dialog, view.findViewById(R.id.confirm_dialog_negative), builder.negativeText,
                builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        if (builder.softInputMode != 0) {
            dialog.getWindow().setSoftInputMode(builder.softInputMode);
        }
        DialogTracker.register(activity, builder, dialog, builder.onDismissListener);
        dialog.show();
    }

    /**
     * A dialog window without a title holding the view, styled with the current theme, 85% as
     * wide as the screen's shorter side.
     */
    public static Dialog createDialog(Activity activity, View view) {
        ThemeManager.getInstance().applyTheme(view);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(ThemeManager.getInstance().getTheme().getPopupDrawable());
        int width = Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity)) * 17 / 20;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private static void setText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    private static void bindButton(Dialog dialog, TextView button, String text, DialogInterface.OnClickListener listener, int which) {
        setText(button, text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            } else {
                dialog.dismiss();
            }
        });
    }
}
