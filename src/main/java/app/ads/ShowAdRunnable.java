/*
 * Runnable that shows the given interstitial ad on whatever thread runs it.
 */
package app.ads;

import com.google.android.gms.ads.InterstitialAd;

public final class ShowAdRunnable implements Runnable {
    public final InterstitialAd ad;

    public ShowAdRunnable(InterstitialAd interstitialAd) {
        this.ad = interstitialAd;
    }

    @Override
    public void run() {
        ad.show();
    }
}
