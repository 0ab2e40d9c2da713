/*
 * Loads and shows full-screen ads of one Ap SDK kind, and builds banners, keeping a minimum gap
 * between shows. The constructor initialises the SDK and, when adType is set, starts a load
 * through loadAdByType, which hands this manager to the ad's listener. showAd then shows
 * preparedAd at once, or behind a countdown dialog run by ApCountdownTask and ApCountdownTick,
 * which read and clear the same preparedAd field. A second, independent path through placementType
 * loads a fresh ad with no manager on each allowed call. Banners come from createBanner or
 * createBanner360 and are placed by attachBanner.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ap.Ap360Banner;
import com.ap.ApBanner;
import com.ap.ApEventsListener;
import com.ap.ApInterstitial;
import com.ap.ApPreparedAd;
import com.ap.ApSdk;
import com.ap.ApSmartWall;
import com.ap.ApVast;
import com.elbedex.facebook.R;

import java.util.Timer;

/**
 * Holds full-screen ad state for the Ap SDK: the preloaded ad waiting to be shown, and the last
 * show times that rate-limit it.
 */
public class ApAdManager {

    /**
     * Minimum gap between two full-screen ads of one kind: 180 * 1000 = 180000 ms, three minutes.
     */
    public long adIntervalMillis = 180 * 1000L;
    public String adType;                   // "smartwall", "rich_media" or "video"
    public ApPreparedAd preparedAd;         // Pre-loaded ad
    /**
     * The ad kind that showAd loads with a null manager on each allowed call; null turns that path
     * off.
     */
    public String placementType;
    public boolean banner360Enabled;
    /**
     * A value of -1 means nothing has been shown yet, so the first showAd call always passes the
     * interval check.
     */
    public long lastInterstitialTime = -1L;
    public long lastPlacementTime = -1L;
    public boolean showOnNav;
    public boolean showOnOpen;
    public boolean dialogShowing;


    /**
     * The SDK is initialised before any ad object is created. A non-null adType starts preloading
     * at once, so the first showAd can usually find preparedAd set.
     */
    public ApAdManager(Context context, String appId, String appKey, String adType, boolean testMode) {
        ApSdk.init(context, appId, appKey);
        if (testMode) ApSdk.enableTestMode();

        this.adType = adType;

        // With a null adType nothing loads here, and showAd's adType path stays off as well.
        if (adType != null) {
            loadAdByType(context, this, adType);
        }
    }

    /**
     * adManager may be null. The listener then shows the ad as soon as it loads instead of storing
     * it. An adType other than the three cases below does nothing.
     */
    public static void loadAdByType(Context context, ApAdManager adManager,String adType) {
        // A switch on a String throws NullPointerException when adType is null, so every caller
        // checks it first, as the constructor and showAd do.
        switch (adType) {
            case "smartwall": {
                ApSmartWall smartWall = new ApSmartWall(context);
                // The local ad object isn't kept here. Only its listener, built with adManager
                // (possibly null) and the context, decides what happens to the loaded ad.
                smartWall.setEventsListener(new SmartWallListener(adManager, context));
                smartWall.load();
                break;
            }
            case "rich_media": {
                ApInterstitial interstitial = new ApInterstitial(context);
                interstitial.setEventsListener(new InterstitialListener(adManager, context));
                interstitial.load();
                break;
            }
            case "video": {
                ApVast vast = new ApVast(context);
                vast.setEventsListener(new VastListener(adManager, context));
                vast.load();
                break;
            }
        }
    }

    /**
     * Shows every ad the moment it loads and ignores all other events.
     */
    public static final class BlankListener implements ApEventsListener {
        /**
         * show() runs inside the load callback, so an ad or banner using this listener appears
         * without any further call from the app.
         */
        public void onLoaded(ApPreparedAd preparedAd) { preparedAd.show(); }
        public void onLeaveApplication() {}
        public void onFailed(String s) {}
        public void onClicked() {}
        public void onOpened() {}
        public void onClosed() {}
    }

    /**
     * Built, given BlankListener and loaded in one step, so the returned banner shows itself once
     * loaded; the caller only has to place it.
     */
    public static Ap360Banner createBanner360(Activity act) {
        Ap360Banner ad = new Ap360Banner(act, 0);
        ad.setEventsListener(new BlankListener());
        ad.load();
        return ad;
    }

    /**
     * The banner is not loaded here; attachBanner loads it after adding it to the layout.
     */
    public static ApBanner createBanner(Activity act) {
        ApBanner banner = new ApBanner(act);
        banner.setEventsListener(new BlankListener());
        return banner;
    }

    /**
     * "banner_rect" reserves 300x250 dp and any other type 320x50 dp. adType must not be null.
     * parent must already have a View parent, because that parent is made visible.
     */
    public static void attachBanner(RelativeLayout parent, ApBanner banner, String adType) {
        // adType.equals throws on null, so a banner type must always be given.
        int height, width;
        if (adType.equals("banner_rect")) {width = 300; height = 250;}
        else {width = 320; height = 50;}

        // Example: "banner_rect" at a density of 2.0 gives minimums of dpToPx(300) = 600 px by
        // dpToPx(250) = 500 px, so the slot has its size before the banner arrives.
        parent.setMinimumWidth(FileUtils.dpToPx(width));
        parent.setMinimumHeight(FileUtils.dpToPx(height));

        // The banner is attached and the container's parent revealed before load is called, so
        // load is always the last step.
        parent.addView(banner);
        ((View) parent.getParent()).setVisibility(View.VISIBLE);
        banner.load();
    }

    /**
     * Two independent paths, each limited by adIntervalMillis. placementType loads an ad and shows
     * it when it arrives. adType shows the stored preparedAd, or preloads one if none is stored.
     */
    public void showAd(final Activity activity) {
        // This path runs before the adType path, so a single call can start both.
        if (placementType != null) {
            final long time = System.currentTimeMillis();
            // The time is stamped before loading, so repeated calls within the interval start no
            // new load, even if this load fails.
            if (lastPlacementTime == -1 || time - lastPlacementTime > adIntervalMillis) {
                lastPlacementTime = time;
                // With a null manager the listener can't store the ad in this manager, so this
                // path never touches preparedAd or lastInterstitialTime.
                loadAdByType(activity, null, placementType);
            }
        }

        if (adType != null) {
            // With preparedAd null, the else branch only preloads and leaves lastInterstitialTime
            // as it was, so the next call with an ad is still measured from the last real show.
            if (preparedAd != null) {
                final long time = System.currentTimeMillis();
                // Example: if the last show was at 0 ms, a call at 180000 ms is refused and a call
                // at 180001 ms passes.
                if (lastInterstitialTime == -1 || time - lastInterstitialTime > adIntervalMillis) {
                    // On the dialog path the time is stamped when the countdown starts, about
                    // three seconds before the ad actually appears.
                    lastInterstitialTime = time;
                    // A countdown dialog is shown first; ApCountdownTick shows preparedAd and clears
                    // it when the count runs out.
                    if (AdManager.customDialogInterstitial) {
                        // customDialogInterstitial is a static flag of AdManager, so it switches
                        // the countdown dialog on or off for every ApAdManager at once.
                        View layout = LayoutInflater.from(activity).inflate(R.layout.approkh_ads_inter_dia_s, null);
                        TextView textView = layout.findViewById(R.id.ads_inter_text);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setView(layout);
                        AlertDialog dialog = builder.create();
                        // The dialog is shown before the timer is scheduled because the first tick
                        // runs at once and already writes into its text view.
                        dialog.show();
                        Timer adTimer = new Timer();
                        // The first tick runs immediately and then once per second on the timer's
                        // own thread.
                        adTimer.schedule(new ApCountdownTask(this, activity, adTimer, dialog, textView), 0L, 1000L);
                    }
                    else {
                        // Without the dialog flag the ad is shown synchronously in this call.
                        preparedAd.show();
                        // Cleared so the same ad is never shown twice; the listener's onClosed
                        // preloads the next one.
                        preparedAd = null;
                    }
                }
            }
            else {
                // We don't have any ads yet, so we load one first
                loadAdByType(activity, this, adType);
            }
        }
    }
}
