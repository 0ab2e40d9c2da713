/*
 * Robolectric tests drive the real screens and check what the start leaves in AppState: the two ad
 * managers, the countdown dialogs before full-screen ads, and the reward store. The managers keep
 * static state across steps: showCount and the last-shown times decide whether a countdown opens.
 * readRewardData reports the store as points, an underscore, and the redeem time, with "null" when
 * nothing was redeemed. Timers and AsyncTasks finish away from the test thread, so the helpers
 * poll with StoreHost.idleUntil instead of asserting at once.
 */
package com.elbedex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ap.ApBanner;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.ads.AdManager;
import app.ads.ApAdManager;
import app.ads.AppState;
import app.ads.FileUtils;

/** Ads and rewards from the start; no store is registered, so the purchase check decides nothing. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The countdowns tick on timer threads: they end before the next test starts. */
    @After
    public void endCountdowns() throws Exception {
        waitForCountdowns();
    }

    @Test
    public void adsAreCreatedAtStartAndBannersShowInTheFileBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(AppState.adMobManager);
        assertNotNull(AppState.apAdManager);
        // No remove-ads preference is stored, so ads stay on.
        assertNull(FileUtils.stringPref(main, "sp_ads_remove", null));

        WvrokhActivityS browser = openBrowser(main);
        browser.findViewById(R.id.cxwbv_bnav_folder).performClick();
        FilerokhFolderActivityS files = Robolectric.buildActivity(FilerokhFolderActivityS.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        // Runs the work posted to the main looper so the banners are attached before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout container = files.findViewById(R.id.ads_container);
        assertEquals(View.VISIBLE, ((View) container.getParent()).getVisibility());
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals("Ad", ((TextView) adView.getChildAt(0)).getText().toString());
        ApBanner apBanner = (ApBanner) container.getChildAt(1);
        assertEquals("Ad", ((TextView) apBanner.getChildAt(0)).getText().toString());
    }

    @Test
    public void fullScreenAdsShowAfterTheirCountdownOnlyOnceTheIntervalHasPassed() throws Exception {
        WvrokhActivityS browser = openBrowser(Robolectric.buildActivity(MainActivity.class).setup().get());
        AdManager admob = AppState.adMobManager;
        ApAdManager ap = AppState.apAdManager;
        // Opening the browser opens one countdown for each of the two managers.
        assertEquals(2, countdowns(true).size());
        assertTrue(countdownText(countdowns(true).get(0)).startsWith("Showing fullscreen ads in "));
        long shownAt = admob.lastShownTime;
        waitForCountdowns();
        // Each ad was shown and closed, which restarts its interval and loads the next
        assertTrue(admob.lastShownTime > shownAt);
        assertTrue(admob.interstitialAd.isLoaded());
        assertNotNull(ap.preparedAd);

        // A refresh right after the ads were shown falls inside the interval, so no countdown
        // opens and showCount stays 1.
        browser.findViewById(R.id.cxwbv_bnav_refresh).performClick();
        assertEquals(0, countdowns(true).size());
        assertEquals(1, admob.showCount);

        // three minutes later
        admob.lastShownTime -= 181000;
        ap.lastInterstitialTime -= 181000;
        browser.findViewById(R.id.cxwbv_bnav_refresh).performClick();
        assertEquals(2, countdowns(true).size());
        assertEquals(2, admob.showCount);
    }

    @Test
    public void aRewardedAdEarnsItsPointsIntoTheRewardStore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh store reads as 0 points and no redeem time.
        assertEquals("0_null", AdManager.readRewardData());
        // The rewarded ad comes once as many full-screen ads as the settings ask for were shown
        AppState.adMobManager.showCount = 2;
        openBrowser(main);
        assertTrue(countdownText(countdowns(true).get(0)).startsWith("Showing REWARDED ADS in "));
        waitForCountdowns();
        // The point is written in the background, so the test polls until the store reads
        // "1_null".
        assertTrue(StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdManager.readRewardData().equals("1_null");
            }
        }));
        assertEquals("You have successfully earned a reward point.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRewardFileThatFailsItsHashCountsAsNothing() throws Exception {
        // Writes 50 points with a second field that does not pass the hash check, so
        // readRewardData reports 0 points instead of 50.
        FileOutputStream out = new FileOutputStream(AdManager.getCounterFile(AdManager.getOrCreateDeviceId()));
        out.write((AdManager.scrambleValue(50, true) + "_" + AdManager.scrambleValue(50, true) + "_null").getBytes());
        out.close();
        assertEquals("0_null", AdManager.readRewardData());
    }

    @Test
    public void noAdsDuringARedeemedPeriodAndItsEndIsAnnounced() throws Exception {
        // Points redeemed so long ago that the period (30 min in the settings) ends 3 s from now
        AdManager.saveRewardPoints(RuntimeEnvironment.getApplication(), 2, System.currentTimeMillis() - 1800000 + 3000, true);
        // Saving runs in the background, so the test waits for 2 points with a redeem time before
        // the app starts.
        assertTrue(StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdManager.readRewardData().startsWith("2_") && !AdManager.readRewardData().endsWith("_null");
            }
        }));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While an ads-free period runs, the start creates no ad managers at all.
        assertNull(AppState.adMobManager);
        assertNull(AppState.apAdManager);

        // About 3 s later the period ends: the store's redeem time goes back to null and the end
        // message appears.
        assertTrue(StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && AdManager.readRewardData().equals("2_null");
            }
        }));
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your ads free time has ended. Watch rewarded ads to collect points for more.",
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the message, and it must not finish the home screen.
        message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(message.isShowing());
        assertFalse(main.isFinishing());
    }

    /**
     * Tapping Go on the home screen starts the browser. The captured intent is used to build the
     * browser, so its extras carry over.
     */
    private static WvrokhActivityS openBrowser(MainActivity main) {
        main.findViewById(R.id.download_input_btn).performClick();
        return Robolectric.buildActivity(WvrokhActivityS.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Countdown dialogs are recognised by their ads_inter_text view, and the showing argument
     * picks open or closed ones.
     */
    private static List<Dialog> countdowns(boolean showing) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.ads_inter_text) != null && dialog.isShowing() == showing)
                found.add(dialog);
        }
        return found;
    }

    /**
     * The countdown timer fills the text, so this waits until the text is non-empty. The wait's
     * result is not asserted, so the text may still come back empty.
     */
    private static String countdownText(Dialog dialog) throws Exception {
        final TextView text = dialog.findViewById(R.id.ads_inter_text);
        StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.getText().length() > 0;
            }
        });
        return text.getText().toString();
    }

    /**
     * Fails unless every showing countdown has closed within idleUntil's wait.
     */
    private static void waitForCountdowns() throws Exception {
        assertTrue(StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countdowns(true).isEmpty();
            }
        }));
    }
}
