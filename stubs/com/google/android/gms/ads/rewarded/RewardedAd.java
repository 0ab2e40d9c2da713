// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.rewarded.RewardedAd. No network: a load
// succeeds at once on the main thread; show() reports the ad opened, the reward earned (1 "reward"), then
// closed, as when the user watches it to the end. An ad shows once; showing it again fails with code 1.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public final class RewardedAd {

    public static final int ERROR_CODE_AD_REUSED = 1;
    public static final int ERROR_CODE_NOT_READY = 2;

    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
    }

    /**
     * A load never fails here, so onRewardedAdFailedToLoad is never called, unlike the SDK.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        MobileAds.runOnMain(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded && !shown;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        MobileAds.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (shown || !loaded) {
                    callback.onRewardedAdFailedToShow(shown ? ERROR_CODE_AD_REUSED : ERROR_CODE_NOT_READY);
                    return;
                }
                shown = true;
                callback.onRewardedAdOpened();
                // The type and amount are fixed here, whereas the SDK reports the reward set up
                // for the ad unit.
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
