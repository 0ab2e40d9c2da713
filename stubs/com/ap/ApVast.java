// Stand-in for the "com.ap" ad SDK: ApVast, its video (VAST) full-screen ad (see ApFullscreenAd).
package com.ap;

import android.content.Context;

public class ApVast extends ApFullscreenAd {

    public ApVast(Context context) {
        super(context);
    }
}
