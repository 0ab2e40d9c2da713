/*
 * Reacts to the stages of one rewarded ad show and keeps AdManager's shared state in step. Closing
 * restarts the interval clock and requests a new rewarded ad, and a failure to show requests one
 * too. Opening marks a reward as pending when reloadOnOpen is set, and earning the reward clears
 * that mark and adds points to the counter file. A pending mark still set after close makes the
 * next showAd show the interstitial at once.
 */
package app.ads;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

public final class RewardedCallback extends RewardedAdCallback {
    public final AdManager adManager;
    public final AdManager.RewardState state;
    public final Activity activity;

    public RewardedCallback(AdManager adManager, AdManager.RewardState rewardState, Activity activity) {
        super();
        this.adManager = adManager;
        this.state = rewardState;
        this.activity = activity;
    }

    @Override
    public void onRewardedAdClosed() {
        super.onRewardedAdClosed();
        adManager.lastShownTime = System.currentTimeMillis();
        state.rewardedAd = FileUtils.loadRewardedAd(activity, adManager);
        // The extra FileUtils.reloadRewardAd call happens only when reloadAfterClose is set and
        // this show ended without earning a reward.
        if (state.reloadAfterClose && !state.rewarded) {
            FileUtils.reloadRewardAd(activity, adManager);
        }
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
        super.onRewardedAdFailedToShow(errorCode);
        state.rewardedAd = FileUtils.loadRewardedAd(activity, adManager);
        FileUtils.reloadRewardAd(activity, adManager);
    }

    @Override
    public void onRewardedAdOpened() {
        super.onRewardedAdOpened();
        if (state.reloadOnOpen) {
            state.rewardPending = true;
        }
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        state.rewardPending = false;
        state.rewarded = true;
        // The false flag adds to the stored points, and baseTime 1 is positive, so the stored time
        // field is kept as it is.
        AdManager.saveRewardPoints(activity, adManager.rewardState.rewardPoints, 1, false);
        Toast.makeText(activity, "You have successfully earned a reward point.", Toast.LENGTH_LONG).show();
    }
}
