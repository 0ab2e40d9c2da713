/*
 * Load callback for a rewarded ad. On failure it clears state.rewardedAd, so the next showAd call
 * sees null and requests a new ad.
 */
package app.ads;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {

    public final AdManager.RewardState state;

    public RewardedLoadCallback(AdManager.RewardState rewardState) {
        super();
        this.state = rewardState;
    }

    @Override
    public void onRewardedAdFailedToLoad(int errorCode) {
        super.onRewardedAdFailedToLoad(errorCode);
        state.rewardedAd = null;
    }

    /**
     * Nothing extra is needed here, because showAd checks isLoaded on the ad itself.
     */
    @Override
    public void onRewardedAdLoaded() {
        super.onRewardedAdLoaded();
    }
}
