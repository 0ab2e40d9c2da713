// Stand-in for the "com.ap" ad SDK (Ap ads): ApSdk. No network: init records the app's keys.
package com.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ApSdk {

    static String appId;
    static String appKey;
    static boolean testMode;

    public static void init(Context context, String appId, String appKey) {
        ApSdk.appId = appId;
        ApSdk.appKey = appKey;
    }

    public static void enableTestMode() {
        testMode = true;
    }

    /** Runs the SDK's callbacks on the main thread: at once when already there, else posted to it. */
    static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }
}
