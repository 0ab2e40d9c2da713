// Stand-in for the "com.ap" ad SDK: the common part of its full-screen ads (smartwall, rich media, video).
// No network: a load succeeds at once on the main thread and hands the listener an ApPreparedAd.
package com.ap;

import android.content.Context;

public abstract class ApFullscreenAd {

    final Context context;
    ApEventsListener listener;

    ApFullscreenAd(Context context) {
        this.context = context;
    }

    public void setEventsListener(ApEventsListener listener) {
        this.listener = listener;
    }

    public void load() {
        final ApEventsListener target = listener;
        ApSdk.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (target != null)
                    target.onLoaded(new ApPreparedAd(target));
            }
        });
    }
}
