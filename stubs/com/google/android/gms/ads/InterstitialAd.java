// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.InterstitialAd. No network: a load succeeds
// at once on the main thread; show() reports the ad opened, then closed (as if the user closed it).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A load never fails here, so onAdFailedToLoad is never called, unlike the SDK, where a network or
 * no-fill error reports it.
 */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null)
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null)
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        loading = true;
        MobileAds.runOnMain(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        MobileAds.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
