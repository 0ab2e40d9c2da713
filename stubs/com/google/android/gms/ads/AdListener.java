// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.AdListener (events of an interstitial).
package com.google.android.gms.ads;

/**
 * This has fewer events than the SDK's AdListener, which also has onAdFailedToLoad and
 * onAdClicked.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
