/*
 * Runs the remove-ads purchase end to end against the store service that StoreHost binds. Startup
 * asks for purchases on the billing client's threads, so each test idles the main looper until a
 * dialog or the store's record shows the outcome. With no purchase, the offer dialog appears and
 * the "sp_ads_remove" preference holds "_remove". A completed or already recorded purchase is
 * acknowledged, its token replaces that value, and both ad managers are null, and they stay null
 * on a later start. StoreHost.runBuyFlow plays the buy screens once waitForBuyFlow has seen the
 * proxy's intent. The last test covers a forced server message.
 */
package com.elbedex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.StoreBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import app.ads.AppState;
import app.ads.FileUtils;

/** The remove-ads purchase and the app's messages, from the start, with the store's billing service on the host. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void withNoPurchaseTheOfferShowsAndABuyTheUserCancelsChangesNothing() throws Exception {
        StoreHost.register();
        final MainActivity main = startAndWaitForDialog();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enjoy the app without any ads, for good, with a one-time purchase.",
                ((TextView) offer.findViewById(R.id.purchase_dia_text)).getText().toString());
        // Until a purchase is acknowledged the preference holds the marker "_remove"; afterwards
        // it holds the store's purchase token, as the later tests assert.
        assertEquals("_remove", FileUtils.stringPref(main, "sp_ads_remove", null));
        assertNotNull(AppState.adMobManager);

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(offer.isShowing());
        // The positive button closes the offer and shows main.purchaseDialog while the billing
        // flow is launched.
        assertTrue(main.purchaseDialog.isShowing());
        waitForBuyFlow(main);
        // No StoreBillingService.approveNextBuy was queued, so the buy screen ends without a
        // purchase: the purchase dialog closes and the preference and ad manager are as before.
        StoreHost.runBuyFlow(main);
        assertFalse(main.purchaseDialog.isShowing());
        assertEquals("_remove", FileUtils.stringPref(main, "sp_ads_remove", null));
        assertNotNull(AppState.adMobManager);
    }

    @Test
    public void aCompletedBuyIsAcknowledgedAndRemovesTheAdsForGood() throws Exception {
        StoreHost.register();
        // Queued before startup so that the buy screen run later by runBuyFlow returns a completed
        // purchase.
        StoreBillingService.approveNextBuy();
        final MainActivity main = startAndWaitForDialog();
        // Tapping the offer's image starts the same buy flow as its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_dia_img).performClick();
        waitForBuyFlow(main);
        StoreHost.runBuyFlow(main);

        assertNull(AppState.adMobManager);
        assertNull(AppState.apAdManager);
        assertEquals("The ads are removed.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Acknowledgement is sent from the billing client's threads after the result arrives, so
        // the store's record is polled until its "acknowledged" field turns true.
        assertTrue(StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storePurchase().getBoolean("acknowledged");
            }
        }));
        assertEquals(storePurchase().getString("purchaseToken"), FileUtils.stringPref(main, "sp_ads_remove", null));

        // A second start must not create the ad managers again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(AppState.adMobManager);
        assertNull(AppState.apAdManager);
    }

    @Test
    public void aPurchaseFoundUnacknowledgedAtStartIsAcknowledgedNotOfferedAndRemovesTheAds() throws Exception {
        StoreHost.register();
        // The purchase exists in the store before the app starts and is unacknowledged, so
        // startup's purchase query finds it without any buy flow.
        StoreBillingService.recordPurchase("com.elbedex.facebook", "remove_ads");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storePurchase().getBoolean("acknowledged");
            }
        }));
        // The offer dialog is never shown when startup finds the purchase.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(AppState.adMobManager);
        assertNull(AppState.apAdManager);
        assertEquals(storePurchase().getString("purchaseToken"), FileUtils.stringPref(main, "sp_ads_remove", null));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(AppState.adMobManager);
        assertNull(AppState.apAdManager);
    }

    @Test
    public void aForcedMessagesOkOpensItsLinkAndExits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With "purpose" 1 the message's OK opens its "url" with ACTION_VIEW and finishes the
        // activity, as asserted below.
        FileUtils.showResponse(main, new JSONObject()
                .put("title", "Update").put("text", "Please update the app.").put("url", "https://example.com/update").put("purpose", 1));
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the dialog, intent and finishing state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(message.isShowing());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/update", opened.getDataString());
        assertTrue(main.isFinishing());
    }

    /**
     * Waits up to StoreHost's 20 s limit for the first dialog; a timeout fails the test through
     * assertTrue.
     */
    private static MainActivity startAndWaitForDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }));
        return main;
    }

    /**
     * The buy flow's first step is an activity start for the billing proxy; peek leaves that
     * intent queued so runBuyFlow can take it.
     */
    private static void waitForBuyFlow(final MainActivity main) throws Exception {
        assertTrue(StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        }));
    }

    /**
     * Asks the bound store directly, with API version 3, for the package's in-app purchases and
     * parses the first entry of the data list; this throws when there is none.
     */
    private static JSONObject storePurchase() throws Exception {
        return new JSONObject(StoreHost.store.getPurchases(3, "com.elbedex.facebook", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0));
    }
}
