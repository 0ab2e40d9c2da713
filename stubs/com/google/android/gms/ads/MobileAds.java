// Stand-in for Google Mobile Ads SDK (play-services-ads 19.x legacy API): com.google.android.gms.ads.MobileAds.
// No network: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the SDK's MobileAds, this class also has runOnMain.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    /** Runs the SDK's callbacks on the main thread: at once when already there, else posted to it. */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }
}
