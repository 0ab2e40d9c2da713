// Stand-in for the "com.ap" ad SDK: ApInterstitial, its rich-media interstitial full-screen ad (see ApFullscreenAd).
package com.ap;

import android.content.Context;

public class ApInterstitial extends ApFullscreenAd {

    public ApInterstitial(Context context) {
        super(context);
    }
}
