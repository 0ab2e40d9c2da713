// Stand-in for the "com.ap" ad SDK (Ap ads): ApSdk. No network: init and test mode do nothing.
package com.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ApSdk {

    public static void init(Context context, String appId, String appKey) {
    }

    public static void enableTestMode() {
    }

    /** Runs the SDK's callbacks on the main thread: at once when already there, else posted to it. */
    static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }
}
