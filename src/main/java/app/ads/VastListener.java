/*
 * Relays VAST ad events to an ApAdManager. A loaded ad goes into preparedAd, or plays at once
 * without a manager. Closing stamps lastInterstitialTime and then preloads the manager's adType,
 * and the remaining events are ignored.
 */
package app.ads;

import android.content.Context;

import com.ap.ApEventsListener;
import com.ap.ApPreparedAd;

public final class VastListener implements ApEventsListener {
    public final ApAdManager adManager;
    public final Context context;
    public VastListener(ApAdManager adManager, Context context) {
        this.adManager = adManager;
        this.context = context;
    }
    public void onClosed() {
        if (adManager != null) {
            adManager.lastInterstitialTime = System.currentTimeMillis();
            if (adManager.adType != null)
                ApAdManager.loadAdByType(context, adManager, adManager.adType);
        }
    }
    public void onFailed(String s) {}
    public void onLoaded(ApPreparedAd preparedAd) {
        if (adManager != null) adManager.preparedAd = preparedAd;
        else preparedAd.show();
    }
    public void onLeaveApplication() {}
    public void onClicked() {}
    public void onOpened() {}
}
