package fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BMusicActivity;

import common.StatusBarUtils;
import data.BackgroundExecutor;
import util.MainThreadExecutor;

/**
 * The base of the music dialogs. Its view, rootView, is a frame holding the subclass's content
 * (createContentView) and, over it, an extra layer that setExtraLayoutVisible shows or hides. When
 * shouldApplyTheme() is true the window's status bar icons follow isLightTheme(). showLoading starts
 * a background load whose result comes back on the main thread.
 */
public abstract class BaseMusicFragment<T extends BMusicActivity> extends BaseDialogFragment<T> {

    protected View rootView;
    private View extraLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(createContentView(inflater, frame, savedInstanceState));
        extraLayout = new View(activity);
        extraLayout.setVisibility(View.GONE);
        frame.addView(extraLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = frame;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (shouldApplyTheme() && dialog != null) {
            StatusBarUtils.applyStatusBar(dialog.getWindow(), Color.TRANSPARENT, isLightTheme());
        }
    }

    /**
     * The dialog's content; container is the base frame it is put in.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Shows the extra layer over the content (true) or hides it (false, as at the start).
     */
    protected void setExtraLayoutVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the dialog follows the app theme; false by default.
     */
    public boolean shouldApplyTheme() {
        return false;
    }

    /**
     * True when the theme is light (dark status bar icons); false by default.
     */
    public boolean isLightTheme() {
        return false;
    }

    /**
     * Starts the background load: loadInBackground(null) runs off the main thread, then
     * onDataLoaded(null, result) on it, unless the dialog was removed meanwhile. Subclasses show
     * their loading state before calling this.
     */
    protected void showLoading() {
        BackgroundExecutor.execute(() -> {
            Object result = loadInBackground(null);
            MainThreadExecutor.getInstance().post(() -> {
                if (isAdded()) {
                    onDataLoaded(null, result);
                }
            });
        });
    }

    /**
     * The background load started by showLoading; returns null by default.
     */
    protected Object loadInBackground(Object arg) {
        return null;
    }

    /**
     * Takes the result of loadInBackground on the main thread. Does nothing by default.
     */
    protected void onDataLoaded(Object arg, Object result) {
    }
}
