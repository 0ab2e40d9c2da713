/*
 * Confirms a redemption from a dialog. It dismisses the dialog and compares rewardThreshold with
 * AppState.cachedIndex. On success it writes the difference, with the current time, as an absolute
 * record via saveRewardPoints, updates settings item 8 and tells the user. Otherwise it reports
 * that there are too few points.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;

public final class RedeemClickListener implements DialogInterface.OnClickListener {
    public final int rewardThreshold;
    public final Context context;
    public final SettingsAdapter listener;

    public RedeemClickListener(int point, Context context, SettingsAdapter adapter) {
        this.rewardThreshold = point;
        this.context = context;
        this.listener = adapter;
    }

    @Override
    public void onClick(DialogInterface anInterface, int n) {
        anInterface.dismiss();
        String statement;
        if(rewardThreshold >= AppState.cachedIndex){
            // Example: rewardThreshold 10 and cachedIndex 6 store and show 4. With cachedIndex 12,
            // nothing is written.
            int val = rewardThreshold - AppState.cachedIndex;
            AdManager.saveRewardPoints(context, val, System.currentTimeMillis(), true);
            listener.setItemDescription("Rewards Collected : "+val, 8);
            // The minutes shown are AppState.lastRefreshTime divided by 60000, cut to whole
            // minutes.
            statement = "Points successfully redeemed. Please close the app and re-open it to enjoy a seamless ads free experience for " + (AppState.lastRefreshTime / 60000L) + " mins.";
        }
        else {
            statement = "Accumulated reward points is not sufficient enough for redemption. Please collect more points.";
        }
        FileUtils.showMessage(context, "Message", statement);
    }
}
