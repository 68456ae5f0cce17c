package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for com.google.android.gms.ads.nativead.NativeAdView of Google Mobile Ads (Play services,
 * not served by the registries used here): the frame a native ad is drawn in. No ad is ever loaded
 * into it here.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
