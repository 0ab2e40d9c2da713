/*
 * Shows interstitial and rewarded ads on a shared time-and-count schedule, builds banner views for
 * named sizes, and keeps a tamper-checked reward point counter in a file on external storage. The
 * constructor initialises the ads SDK and preloads the interstitial. After that, showAd is called
 * at each opportunity and picks the rewarded ad, the interstitial or nothing, using showCount and
 * lastShownTime, which the close callbacks also update. Reward points pass through
 * saveRewardPoints and readRewardData, and both name their file from getOrCreateDeviceId, so that
 * id must be readable or creatable before either can work. Optional countdown dialogs delay the
 * actual show by a few seconds.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbedex.facebook.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class AdManager {
    public String bannerUnitId;
    public String rectangleUnitId;
    public String largeBannerUnitId;
    public InterstitialAd interstitialAd;
    /**
     * Minimum gap between two full-screen ads: 180000 ms, or three minutes. showAd only shows an
     * ad when the time since lastShownTime exceeds it.
     */
    public long adIntervalMillis = 180000L;
    /**
     * Counts full-screen ads shown, and the rewarded schedule keys off it. A pending reward
     * decrements it first, so the interstitial shown in place of that reward leaves the count
     * unchanged overall.
     */
    public int showCount = 0;
    /**
     * Time in milliseconds of the last full-screen show or close, or -1 when no gap applies and
     * the next ad may show at once.
     */
    public long lastShownTime = -1;
    /**
     * Null when no rewarded ads are set up; showAd then only uses the interstitial.
     */
    public RewardState rewardState;
    public boolean showOnOpen;
    public boolean showOnNav;
    /**
     * When false, createBannerView turns a "smart" request into "banner".
     */
    public boolean smartBannerAllowed;
    public boolean shownFlag;
    /**
     * Process-wide cache of the id returned by getOrCreateDeviceId, filled on the first call.
     */
    public static String cachedDeviceId;

    /**
     * When set, the matching ad is preceded by a countdown dialog that cannot be cancelled,
     * instead of showing directly.
     */
    public static boolean customDialogInterstitial, customDialogReward;

    /**
     * Scheduling and status flags for the rewarded ad, shared between showAd and the rewarded
     * callbacks.
     */
    public static class RewardState {
        public RewardedAd rewardedAd;
        public boolean rewarded;
        public boolean shown;
        public boolean reloadOnOpen;
        public boolean rewardPending;
        public boolean reloadAfterClose;
        public String adUnitId;
        /**
         * Defaults: the first rewarded ad waits until two ads have been shown, later ones appear
         * when showCount is a multiple of four, and each earned reward adds one point.
         */
        public int minShowCount = 2, showEvery = 4, rewardPoints = 1;

        /**
         * Passing -1 for minShowCount or showEvery, or a non-positive rewardPoints, keeps the
         * default. For example, (id, -1, 6, 0) yields minShowCount 2, showEvery 6 and rewardPoints
         * 1.
         */
        public RewardState(String adUnitId, int minShowCount, int showEvery, int rewardPoints) {
            this.adUnitId = adUnitId;
            if (minShowCount != -1) {
                this.minShowCount = minShowCount;
            }
            if (showEvery != -1) {
                this.showEvery = showEvery;
            }
            if (rewardPoints > 0) {
                this.rewardPoints = rewardPoints;
            }
        }
    }

    /**
     * adUnitId may be null; then no interstitial is created and showAd skips every interstitial
     * branch.
     */
    public AdManager(final Activity activity, String appId, String adUnitId) {
        MobileAds.initialize(activity, appId);
        if (adUnitId != null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adUnitId);
            // Closing the interstitial restarts the interval clock and loads the next ad at once,
            // so one is ready for a later showAd call.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    lastShownTime = System.currentTimeMillis();
                    interstitialAd.loadAd(buildAdRequest());
                }
            });
            interstitialAd.loadAd(buildAdRequest());
        }
    }

    /**
     * Tries the rewarded ad first, but only when it is loaded, the interval has passed and its
     * schedule allows it; otherwise it tries the interstitial under the same interval. Example
     * with the defaults: at showCount 2 after the interval, the first rewarded ad shows and the
     * count becomes 3. An interstitial then takes it to 4, and the next eligible call shows the
     * rewarded ad again because 4 % 4 == 0.
     */
    public void showAd(Activity activity) {
        // Read before anything else, so the interstitial branch below can tell that a rewarded ad
        // was opened but never completed.
        boolean pendingReward = (rewardState != null && rewardState.rewardPending);
        // Starts a new load when the interstitial is neither loaded nor loading, for example after
        // a failed load, so a later call can show it.
        if (interstitialAd != null && !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            interstitialAd.loadAd(buildAdRequest());
        }
        // A pending reward skips the rewarded ad and falls through to the interstitial
        if (!pendingReward) {
            boolean rewardShown = false;
            if (rewardState != null && rewardState.rewardedAd != null && rewardState.rewardedAd.isLoaded()) {
                long currentTime = System.currentTimeMillis();
                // The rewarded ad uses the same clock and counter as the interstitial, so the two
                // never appear within adIntervalMillis of each other.
                if (lastShownTime == -1 || (currentTime - lastShownTime) > adIntervalMillis) {
                    boolean shouldShow = false;
                    // The first rewarded show waits for minShowCount ads. After it, shown stays
                    // true and the modulo rule decides instead.
                    if (!rewardState.shown) {
                        if (showCount >= rewardState.minShowCount) {
                            shouldShow = true;
                            rewardState.shown = true;
                        }
                    } else if (showCount % rewardState.showEvery == 0) {
                        shouldShow = true;
                    }
                    if (shouldShow) {
                        // The counter and clock are updated before the ad actually appears, so
                        // while a countdown dialog runs, further calls are already held back by
                        // the interval.
                        showCount++;
                        lastShownTime = currentTime;
                        if (customDialogReward) {
                            View inflate = LayoutInflater.from(activity).inflate(R.layout.approkh_ads_inter_dia_s, null);
                            TextView textView = inflate.findViewById(R.id.ads_inter_text);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setView(inflate);
                            builder.setCancelable(false);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            Timer timer = new Timer();
                            timer.schedule(new RewardCountdownTask(activity, timer, alertDialog, this, rewardState, textView), 0, 1000);
                        } else {
                            FileUtils.showRewardedAd(activity, this, rewardState);
                        }
                        rewardShown = true;
                    }
                }
            } else if (rewardState != null && rewardState.rewardedAd == null) {
                rewardState.rewardedAd = FileUtils.loadRewardedAd(activity, this);
            }
            // A rewarded show ends this call, so the interstitial is not shown as well.
            if (rewardShown) {
                return;
            }
        }

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Rolls back the count and clears the clock so the interstitial shows at once in place
            // of the unfinished rewarded ad. The flag is cleared so this happens only once.
            // Example: showCount 5 drops to 4 here and returns to 5 below.
            if (pendingReward) {
                lastShownTime = -1;
                showCount--;
                rewardState.rewardPending = false;
            }
            long currentTime = System.currentTimeMillis();
            if (lastShownTime == -1 || (currentTime - lastShownTime) > adIntervalMillis) {
                showCount++;
                lastShownTime = currentTime;
                if (customDialogInterstitial) {
                    View inflate = LayoutInflater.from(activity).inflate(R.layout.approkh_ads_inter_dia_s, null);
                    TextView textView = inflate.findViewById(R.id.ads_inter_text);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(inflate);
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Timer timer = new Timer();
                    timer.schedule(new CountdownTask(this, activity, timer, alertDialog, textView), 0, 1000);
                } else {
                    interstitialAd.show();
                }
            }
        }
    }

    // Reversible obfuscation of values stored in the counter file
    public static long scrambleValue(long value, boolean save) {
        // Example: saving 5 yields 15 plus the fixed offset, and loading that result subtracts the
        // offset and divides by 3, giving 5 back. Loading a value that saving did not produce is
        // cut by integer division.
        return (save ? (value * 3) + 28948393 : (value - 28948393) / 3);
    }

    /**
     * Every request uses default settings, and all ad loads in this class go through here.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Maps a size name to an AdSize and the matching unit id from manager. It returns null for an
     * unknown name or when that unit id is unset. A smart banner is changed back to BANNER after
     * its unit id is chosen, so "smart" always ends as a standard banner using bannerUnitId.
     */
    public static AdView createBannerView(final Context context, String size, final AdManager manager) {
        if (!manager.smartBannerAllowed && "smart".equals(size)) {
            size = "banner";
        }
        AdSize adSize = null;
        String adUnitId = null;
        // size must not be null, because a switch on a null String throws NullPointerException.
        switch (size) {
            case "banner":
                adSize = AdSize.BANNER;
                adUnitId = manager.bannerUnitId;
                break;
            case "rectangle":
                adSize = AdSize.MEDIUM_RECTANGLE;
                adUnitId = manager.rectangleUnitId;
                break;
            case "smart":
                adSize = AdSize.SMART_BANNER;
                adUnitId = manager.bannerUnitId;
                break;
            case "lbanner":
                adSize = AdSize.LARGE_BANNER;
                adUnitId = manager.largeBannerUnitId;
                break;
        }
        if (adSize != null && adUnitId != null) {
            if (adSize.equals(AdSize.SMART_BANNER)) {
                adSize = AdSize.BANNER;
            }
            AdView adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            return adView;
        }
        return null;
    }

    /**
     * Builds the file name from a fixed prefix plus the hash of the id joined with a scrambled
     * constant, so each device id maps to its own hidden file in the external storage root. A null
     * id gives null.
     */
    public static File getCounterFile(String input) {
        if (input != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(".rHj7");
            sb.append(input.concat(String.valueOf(scrambleValue(827, true))).hashCode());
            return new File(Environment.getExternalStorageDirectory(), sb.toString());
        }
        return null;
    }

    // Writes "hash_points_time" to the counter file; the hash covers points, time and the device id
    public static void saveRewardPoints(final Context context, final int value, final long baseTime, final boolean isTimeAbsolute) {
        // Runs on a background AsyncTask, so callers return at once and failures are only logged.
        // When isTimeAbsolute is true, value and baseTime replace the stored record. Otherwise
        // value is added to the current points, and the stored time field is kept when baseTime is
        // positive or set to "null" if not. Example: stored points 3 plus value 1 writes points 4.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String finalValue, finalTime;
                String deviceId = getOrCreateDeviceId();
                File counterFile = getCounterFile(deviceId);
                if (counterFile != null) {
                    try {
                        String[] data;
                        if (isTimeAbsolute) {
                            finalValue = String.valueOf(scrambleValue(value, true));
                            finalTime = String.valueOf(scrambleValue(baseTime, true));
                        } else {
                            // readRewardData already returns the decoded points first, so data[0]
                            // can be added to directly. A missing or rejected record reads as
                            // "0_null" and starts from zero.
                            data = readRewardData().split(Pattern.quote("_"));
                            finalValue = String.valueOf(scrambleValue(Integer.valueOf(data[0]) + value, true));
                            finalTime = baseTime > 0 ? data[1] : "null";
                        }
                        FileOutputStream outputStream = new FileOutputStream(counterFile);
                        StringBuilder sb = new StringBuilder();
                        sb.append(finalValue);
                        // The order of these parts and the trailing constant must match the check
                        // in readRewardData, or every stored record fails verification and reads
                        // as zero.
                        sb.append(finalTime);
                        sb.append(deviceId);
                        sb.append("hello");
                        StringBuilder s2 = new StringBuilder();
                        s2.append(String.valueOf(sb.toString().hashCode()));
                        s2.append("_");
                        s2.append(finalValue);
                        s2.append("_");
                        s2.append(finalTime);
                        outputStream.write(s2.toString().getBytes());
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * Reserves the expected pixel size of the ad in the container, makes the container's parent
     * visible and starts the load. Names not listed, including "smart", get 320 dp width and a
     * height of 50 dp in portrait or 32 dp otherwise.
     */
    public static void loadBannerInto(final Context context, final RelativeLayout relativeLayout, String size, final AdView adView) {
        int width, height;
        switch (size) {
            case "banner":
                width = FileUtils.dpToPx(320);
                height = FileUtils.dpToPx(50);
                break;
            case "rectangle":
                width = FileUtils.dpToPx(300);
                height = FileUtils.dpToPx(250);
                break;
            case "lbanner":
                width = FileUtils.dpToPx(320);
                height = FileUtils.dpToPx(100);
                break;
            default:
                width = FileUtils.dpToPx(320);
                Resources resources = context.getResources();
                height = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? FileUtils.dpToPx(50) : FileUtils.dpToPx(32);
                break;
        }
        relativeLayout.setMinimumHeight(height);
        relativeLayout.setMinimumWidth(width);
        ((View) relativeLayout.getParent()).setVisibility(View.VISIBLE);
        relativeLayout.addView(adView);
        adView.loadAd(AdManager.buildAdRequest());
    }

    // Returns "points_time" from the counter file, or "0_null" when missing or tampered with
    public static String readRewardData() {
        // The record is read one byte per char, split on underscores and checked by recomputing
        // the hash from its second and third parts plus the device id; only a matching hash is
        // accepted. The first returned part is the unscrambled points value, and the second is the
        // stored time field exactly as written.
        String rewardPoints = "null";
        long lastUpdateTime = 0;
        String deviceId = getOrCreateDeviceId();
        File counterFile = getCounterFile(deviceId);
        if (counterFile != null && counterFile.exists()) {
            String dataStr = null;
            try {
                FileInputStream inputStream = new FileInputStream(counterFile);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int i = inputStream.read();
                    if (i == -1) {
                        break;
                    }
                    sb.append((char) i);
                }
                inputStream.close();
                dataStr = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (dataStr != null) {
                String[] data = dataStr.split(Pattern.quote("_"));
                // With fewer than three parts the file is treated as damaged, and the result stays
                // "0_null".
                if (data.length > 2) {
                    String hash = data[0];
                    String points = data[1];
                    String lastTime = data[2];
                    String hashCode = String.valueOf((points + lastTime + deviceId + "hello").hashCode());
                    if (hash.equals(hashCode)) {
                        lastUpdateTime = scrambleValue(Long.valueOf(points), false);
                        rewardPoints = lastTime;
                    }
                }
            }
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(lastUpdateTime);
        sb3.append("_");
        sb3.append(rewardPoints);
        return sb3.toString();
    }

    /**
     * Returns the cached id if there is one. Otherwise it reads the id from a fixed file in
     * external storage, or creates a new id from the hash of a random number and writes it there.
     * File contents of five characters or fewer are ignored and replaced. The result is null only
     * when both reading and writing fail.
     */
    public static String getOrCreateDeviceId() {
        if (cachedDeviceId == null) {
            File file = new File(Environment.getExternalStorageDirectory(), ".87jSA8UjsU90_dont_delete");
            try {
                FileInputStream inputStream = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int i = inputStream.read();
                    if (i == -1) {
                        break;
                    }
                    sb.append((char) i);
                }
                if (sb.length() > 5) {
                    cachedDeviceId = sb.toString();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (cachedDeviceId == null) {
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // The new id is the decimal form of a String hash, so it can be negative.
                    String newDeviceId = String.valueOf(String.valueOf(Math.random()).hashCode());
                    outputStream.write(newDeviceId.getBytes());
                    outputStream.close();
                    cachedDeviceId = newDeviceId;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Writes the file back if it was deleted while the id stayed cached, so the id, and with
        // it the counter file name, stays the same.
        if (cachedDeviceId != null) {
            File file = new File(Environment.getExternalStorageDirectory(), ".87jSA8UjsU90_dont_delete");
            if (!file.exists()) {
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(cachedDeviceId.getBytes());
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cachedDeviceId;
    }

    /**
     * Counts down before an interstitial. secondsLeft starts at 4 and the first tick runs at once,
     * so the text shows 3, 2 and 1, and the ad appears on the fourth tick, about three seconds
     * after the dialog opens.
     */
    public static class CountdownTask extends TimerTask {
        public final AdManager adManager;
        public final Activity activity;
        public final Timer timer;
        public final AlertDialog dialog;
        public final TextView countdownView;
        public int secondsLeft = 4;

        public CountdownTask(AdManager adManager, Activity activity, Timer timer, AlertDialog dialog, TextView textView) {
            super();
            this.adManager = adManager;
            this.activity = activity;
            this.timer = timer;
            this.dialog = dialog;
            this.countdownView = textView;
        }

        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, but dialog, view and ad calls must run on
            // the UI thread.
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    secondsLeft--;
                    if (secondsLeft < 1) {
                        // Cancelling stops further ticks, so the ad is shown only once.
                        timer.cancel();
                        dialog.dismiss();
                        adManager.interstitialAd.show();
                    } else {
                        countdownView.setText(new StringBuilder().append("Showing fullscreen ads in ").append(secondsLeft).append("...").toString());
                    }
                }
            });
        }
    }
}
