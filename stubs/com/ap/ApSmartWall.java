// Stand-in for the "com.ap" ad SDK: ApSmartWall, its smartwall full-screen ad (see ApFullscreenAd).
package com.ap;

import android.content.Context;

public class ApSmartWall extends ApFullscreenAd {

    public ApSmartWall(Context context) {
        super(context);
    }
}
