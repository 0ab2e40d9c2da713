// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.AdView. No network: loading shows a plain
// box with the word "Ad", of the banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The placeholder is sized from AdSize in dp. pause and resume are empty here, unlike the SDK's
 * AdView, which pauses and resumes its refresh and related work.
 */
public final class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        MobileAds.runOnMain(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                int width = adSize.getWidth() > 0 ? Math.round(adSize.getWidth() * density) : LayoutParams.MATCH_PARENT;
                int height = adSize.getHeight() > 0 ? Math.round(adSize.getHeight() * density) : Math.round(50 * density);
                TextView box = new TextView(getContext());
                box.setText("Ad");
                box.setGravity(Gravity.CENTER);
                box.setTextColor(Color.BLACK);
                box.setBackgroundColor(Color.LTGRAY);
                addView(box, new LayoutParams(width, height));
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
