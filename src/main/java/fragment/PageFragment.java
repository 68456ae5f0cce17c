package fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.base.BaseActivity;

import common.ScreenUtils;
import content.ContentFragment;
import data.BackgroundExecutor;
import util.MainThreadExecutor;

/**
 * The base of the pages. onCreateView inflates getLayoutId() into rootView and hands it to initView.
 * activity is the host screen, isLandscape follows the orientation. requestData runs a background
 * load whose result comes back on the main thread while the view exists.
 */
public abstract class PageFragment<T extends BaseActivity> extends ContentFragment {

    protected T activity;
    protected View rootView;
    protected boolean isLandscape;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) context;
        isLandscape = ScreenUtils.isLandscape(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = ScreenUtils.isLandscape(newConfig);
    }

    /**
     * The layout the page is inflated from.
     */
    protected abstract int getLayoutId();

    /**
     * Sets up the views of the inflated layout; savedInstanceState is null on a first start.
     */
    protected abstract void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Runs loadInBackground(arg) on the background thread, then onDataLoaded(arg, result) on the
     * main thread; a result that arrives when the page has no view is dropped.
     */
    public void requestData(Object arg) {
        BackgroundExecutor.execute(() -> {
            Object result = loadInBackground(arg);
            MainThreadExecutor.getInstance().post(() -> {
                if (getView() != null) {
                    onDataLoaded(arg, result);
                }
            });
        });
    }

    /**
     * requestData(null).
     */
    public void reloadData() {
        requestData(null);
    }

    /**
     * The background load of requestData; returns null by default.
     */
    protected Object loadInBackground(Object arg) {
        return null;
    }

    /**
     * Takes the result of loadInBackground on the main thread. Does nothing by default.
     */
    protected void onDataLoaded(Object arg, Object result) {
    }

    /**
     * Leaves the page as the back key does: the host screen pops its back stack, or closes when that
     * is empty.
     */
    public void onBack() {
        activity.onBackPressed();
    }

    /**
     * The child fragment added with the tag, or null.
     */
    public Fragment findChildFragment(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }
}
