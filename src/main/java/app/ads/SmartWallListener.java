/*
 * Relays smart-wall ad events to an ApAdManager. A loaded ad is stored in preparedAd to be shown
 * later, or shown at once when there is no manager to hold it.
 */
package app.ads;

import android.content.Context;

import com.ap.ApEventsListener;
import com.ap.ApPreparedAd;

public final class SmartWallListener implements ApEventsListener {
    public final ApAdManager adManager;
    public final Context context;
    public SmartWallListener(ApAdManager adManager, Context context) {
        this.adManager = adManager;
        this.context = context;
    }
    /**
     * Closing restarts lastInterstitialTime, not lastPlacementTime. It then preloads the manager's
     * adType, which may differ from smartwall.
     */
    public void onClosed() {
        if (adManager != null) {
            adManager.lastInterstitialTime = System.currentTimeMillis();

            if (adManager.adType != null)
                ApAdManager.loadAdByType(context, adManager, adManager.adType);
        }
    }
    /**
     * A failed load leaves preparedAd as it was.
     */
    public void onFailed(String s) {}
    public void onLoaded(ApPreparedAd preparedAd) {
        if (adManager != null) adManager.preparedAd = preparedAd;
        else preparedAd.show();
    }
    public void onLeaveApplication() {}
    public void onClicked() {}
    public void onOpened() {}
}
