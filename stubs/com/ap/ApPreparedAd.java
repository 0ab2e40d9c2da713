// Stand-in for the "com.ap" ad SDK: ApPreparedAd, a loaded ad ready to show. A full-screen ad reports
// opened, then closed (as if the user closed it), posted to the main thread as the ad's own screen would, so
// never before show() returns; banners show their box instead. It shows once.
package com.ap;

import android.os.Handler;
import android.os.Looper;

public class ApPreparedAd {

    final ApEventsListener listener;
    boolean shown;

    ApPreparedAd(ApEventsListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (shown)
            return;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                display();
            }
        });
    }

    void display() {
        if (listener != null) {
            listener.onOpened();
            listener.onClosed();
        }
    }
}
