// Stand-in for the "com.ap" ad SDK: ApBanner, a banner view. No network: a load succeeds at once on the main
// thread; showing the prepared ad puts a plain box with the word "Ad" in the view.
package com.ap;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ApBanner extends FrameLayout {

    ApEventsListener listener;

    public ApBanner(Activity activity) {
        super(activity);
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
                        removeAllViews();
                        addView(adBox(ApBanner.this), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                });
            }
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }

    static TextView adBox(ViewGroup parent) {
        TextView box = new TextView(parent.getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.BLACK);
        box.setBackgroundColor(Color.LTGRAY);
        return box;
    }
}
