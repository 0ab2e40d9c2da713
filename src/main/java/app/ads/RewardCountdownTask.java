/*
 * Timer tick for the countdown before a rewarded ad, used with the dialog that showAd opens when
 * customDialogReward is set. Each tick moves to the UI thread, where the text counts 3, 2 and 1.
 * On the fourth tick the timer is cancelled, the dialog dismissed, rewarded reset and the rewarded
 * ad shown. The RewardedCallback attached to that show updates the same manager and state.
 */
package app.ads;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

public final class RewardCountdownTask extends TimerTask {
    public final Activity activity;
    public final Timer timer;
    public final AlertDialog dialog;
    public final AdManager adManager;
    public final AdManager.RewardState state;
    public final TextView countdownView;
    public int secondsLeft = 4;

    public RewardCountdownTask(Activity activity, Timer timer, AlertDialog dialog, AdManager adManager, AdManager.RewardState rewardState, TextView textView) {
        super();
        this.activity = activity;
        this.timer = timer;
        this.dialog = dialog;
        this.adManager = adManager;
        this.state = rewardState;
        this.countdownView = textView;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                secondsLeft--;
                if (secondsLeft < 1) {
                    // Cancelling first stops later ticks, so the ad is shown only once.
                    timer.cancel();
                    dialog.dismiss();
                    // Cleared before showing, so RewardedCallback can tell on close whether this
                    // particular show earned a reward.
                    state.rewarded = false;
                    state.rewardedAd.show(activity, new RewardedCallback(adManager, state, activity));
                    return;
                }
                countdownView.setText(new StringBuilder().append("Showing REWARDED ADS in ").append(secondsLeft).append("...").toString());
            }
        });
    }
}
