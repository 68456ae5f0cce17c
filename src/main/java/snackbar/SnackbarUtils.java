package snackbar;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import util.MainThreadExecutor;

/**
 * Shows the snackbars of SnackbarBuilder.
 */
public class SnackbarUtils {

    private static final long DURATION_MS = 2000;

    /**
     * Shows the message in white for two seconds over the activity's content, as wide as its
     * text, with the builder's look and place. May be called from any thread: the snackbar is
     * posted to the main thread.
     */
    public static void show(SnackbarBuilder builder) {
        MainThreadExecutor.getInstance().post(() -> {
            FrameLayout content = builder.activity.findViewById(android.R.id.content);
            TextView textView = new TextView(builder.activity);
            textView.setText(builder.message);
            textView.setTextColor(Color.WHITE);
            GradientDrawable background = new GradientDrawable();
            background.setColor(builder.textConfig.color);
            background.setCornerRadius(builder.textConfig.cornerRadius);
            textView.setBackground(background);
            int padding = builder.textConfig.padding;
            textView.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, builder.params.gravity);
            params.bottomMargin = builder.params.offsetY;
            content.addView(textView, params);
            textView.postDelayed(() -> content.removeView(textView), DURATION_MS);
        });
    }
}
