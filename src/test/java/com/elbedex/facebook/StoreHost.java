/*
 * Makes the Robolectric host act like a device with the store installed. register resets
 * StoreBillingService, gives it the remove-ads product, and wires both the package manager's
 * lookup of the bind intent and the application's bindService to the service's binder, keeping a
 * client for it in store. idleUntil pumps the main looper between polls, since billing answers
 * come from other threads. runBuyFlow plays the activities a buy launches, which Robolectric
 * records but never starts. register must run before the app's billing client connects.
 */
package com.elbedex.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreBillingService;
import com.android.vending.billing.StoreBuyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The host part of billing: what an Android device with the Play Store provides and Robolectric must be told.
 * The store's billing service is found for the bind action in package com.android.vending, and binding to it
 * gives StoreBillingService's binder. Robolectric starts no activity, so a buy flow's screens are run here too.
 */
public class StoreHost {

    /** The store's billing service as bound, for a test to ask what it holds. */
    public static IInAppBillingService store;

    /** Registers the store's billing service, selling the app's remove-ads product, with no purchases recorded. */
    public static void register() {
        // Clears whatever an earlier test left in the service before the product is added again.
        StoreBillingService.reset();
        StoreBillingService.addProduct("remove_ads", "$0.99");
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = StoreBillingService.class.getName();
        // The billing client finds the service by resolving this bind intent; without the entry no
        // service matches.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        ComponentName component = new ComponentName("com.android.vending", StoreBillingService.class.getName());
        // The binding is registered for the bind intent with the component filled in, paired with
        // the binder from onBind, so a bind returns StoreBillingService's own binder.
        Intent bound = new Intent(bind).setComponent(component);
        IBinder binder = Robolectric.setupService(StoreBillingService.class).onBind(bound);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bound, component, binder);
        // The same binder is wrapped for the tests, so store sees what the app's client has done.
        store = IInAppBillingService.Stub.asInterface(binder);
    }

    /** The billing client and the ads' countdowns work on their own threads: idles the main looper until done holds (at most 20 s). */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // The deadline is checked after each round, so the condition is tried at least once; with
        // 20 ms sleeps that is at most about 1000 rounds before false is returned.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs the buy flow activity started: the billing proxy, then the store's buy screen, whose result goes back. */
    public static void runBuyFlow(Activity activity) {
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).setup().get();
        // The proxy's intent carries the store's buy PendingIntent under "BUY_INTENT"; its saved
        // intent is what starts StoreBuyActivity.
        Intent buyIntent = shadowOf((PendingIntent) proxyIntent.getParcelableExtra("BUY_INTENT")).getSavedIntent();
        // Only create is run; the buy screen's result is read back through its shadow straight
        // after.
        StoreBuyActivity buy = Robolectric.buildActivity(StoreBuyActivity.class, buyIntent).create().get();
        // The buy screen's code and data are given to the proxy as an activity result, and the
        // looper is idled so the result travels on to the billing client before the caller checks
        // anything.
        shadowOf(proxy).receiveResult(buyIntent, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
