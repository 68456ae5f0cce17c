package com.prisario.adv;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Stand-in for com.prisario.adv.NativeAdsContainer of the maker's ad library (not served by any
 * registry): a list row that loads a native ad of a group into a layout. This build has no ads:
 * loadAd loads nothing, the row stays empty and the listener is never called.
 */
public class NativeAdsContainer extends FrameLayout {

    /**
     * Hears the ad view that the container shows; null when the ad is gone.
     */
    public interface OnNativeViewChangedListener {
        void onNativeAdViewChanged(NativeAdView view);
    }

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public void setGroupName(String groupName) {
    }

    public void setAutoControl(boolean autoControl) {
    }

    public void setInflateLayoutId(int inflateLayoutId) {
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
    }

    /**
     * Requests an ad; none is served, so nothing is shown.
     */
    public void loadAd() {
    }

    /**
     * Releases the ad shown, if any: empties the row.
     */
    public void destroy() {
        removeAllViews();
    }
}
