// Stand-in for the "com.ap" ad SDK: Ap360Banner, a banner the SDK lays over the bottom of the activity
// itself. No network: a load succeeds at once on the main thread; showing the prepared ad adds a plain box
// with the word "Ad" (50 dp high) to the activity's content; destroy() takes it away.
package com.ap;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Ap360Banner {

    final Activity activity;
    final int position;
    ApEventsListener listener;
    TextView box;

    public Ap360Banner(Activity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void setEventsListener(ApEventsListener listener) {
        this.listener = listener;
    }

    public void load() {
        ApSdk.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                listener.onLoaded(new ApPreparedAd(listener) {
                    @Override
                    void display() {
                        if (box != null || activity.isFinishing())
                            return;
                        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                        box = ApBanner.adBox(content);
                        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
                        activity.addContentView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                                position == 0 ? Gravity.BOTTOM : Gravity.TOP));
                    }
                });
            }
        });
    }

    public void destroy() {
        if (box != null && box.getParent() != null)
            ((ViewGroup) box.getParent()).removeView(box);
        box = null;
        listener = null;
    }
}
