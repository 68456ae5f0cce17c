/*
 * Dialog base bound to a BaseActivity that passes the dim-window flag to ActivityDialog;
 * onViewAttached only defers to the superclass.
 */
package app.theme.dialog;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import popup.ActivityDialog;

public abstract class ThemedActivityDialog extends ActivityDialog<BaseActivity> {
    public ThemedActivityDialog(BaseActivity activity, boolean dimWindow) {
        super(activity, dimWindow);
    }

    @Override
    protected void onViewAttached(View view) {
        super.onViewAttached(view);
    }
}
