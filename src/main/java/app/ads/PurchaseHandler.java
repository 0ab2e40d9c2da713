package app.ads;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.elbedex.facebook.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import common.base.ui.utils.AlertUtils;

/**
 * Entry points that make sure a connected client sits on activity.adController and then act on one
 * of three message types: "purchase_new", "purchase_check" and "purchase_ack".
 */
public class PurchaseHandler {

    /**
     * Only SKU used by every message type; startBilling does nothing at all while this is null.
     */
    public static String productSku = null;

    /**
     * Runs only after startBilling has a connected client. type must be non-null,
     * updateOldPurchase must be non-null for "purchase_ack", and any other type does nothing.
     */
    public static void handlePurchaseMessage(final MainActivity activity, final String type,
                                             final JSONObject data, d.a.a.a.u updateOldPurchase) {
        d.a.a.a.s setupResult;
        if (type.equals("purchase_new")) {
            List<String> skuList = new ArrayList<>(1);
            // The query list holds exactly one entry, productSku.
            skuList.add(productSku);

            final ArrayList<String> skuItems = new ArrayList<>(skuList);
            // Launches the billing flow for the first SKU returned by the details query
            final d.a.a.a.x listener = new d.a.a.a.x() {
                @Override
                public void a(d.a.a.a.s billingResult,
                              List<d.a.a.a.w> skuDetailsList) {
                    d.a.a.a.s result;
                    // Stops silently when billingResult.a is nonzero or no details came back; the
                    // user gets no error from this path.
                    if (billingResult.a != 0 ||
                            skuDetailsList == null || skuDetailsList.size() <= 0) {
                        return;
                    } else {
                        // Only the first entry is used, matching the single SKU queried.
                        final d.a.a.a.w skuDetails = skuDetailsList.get(0);

                        // Every optional field stays empty, so of the extra-params checks below
                        // only the rewardToken one can still fail.
                        d.a.a.a.r mParams = new d.a.a.a.r();
                        mParams.a = skuDetails;
                        mParams.b = null;
                        mParams.c = null;
                        mParams.d = false;
                        mParams.e = 0;
                        mParams.f = null;
                        d.a.a.a.l service = (d.a.a.a.l) activity.adController;
                        // Each failed check only sets result, which reaches service.a(result) at
                        // the end; only a nonzero response code or a launched flow returns early.
                        if (!service.b()) {
                            result = d.a.a.a.t.m;
                        } else {
                            // optString yields "" rather than null for a missing key, so the null
                            // checks below fire only when mParams.a is null.
                            String skuType = mParams.a == null ? null : mParams.a.b.optString("type");
                            final String sku = mParams.a == null ? null : mParams.a.b.optString("productId");
                            final boolean isRewardedPurchase =
                                    mParams.a != null && mParams.a.b.has("rewardToken") ? true : false;
                            if (sku == null) {
                                d.a.a.b.a_2.c("BillingClient", "Please fix the input params. SKU can't be null.");
                                result = d.a.a.a.t.j;
                            } else if (skuType == null) {
                                d.a.a.b.a_2.c("BillingClient", "Please fix the input params. SkuType can't be null.");
                                result = d.a.a.a.t.k;
                            } else if (skuType.equals("subs") && !service.j) {
                                d.a.a.b.a_2.c("BillingClient", "Current client doesn't support subscriptions.");
                                result = d.a.a.a.t.o;
                            } else if (mParams.b != null && !service.k) {
                                d.a.a.b.a_2.c("BillingClient", "Current client doesn't support subscriptions update.");
                                result = d.a.a.a.t.p;
                            } else if (((mParams.d || mParams.c != null || mParams.f != null) || mParams.e != 0)
                                    && !service.l || isRewardedPurchase && !service.l) {
                                d.a.a.b.a_2.c("BillingClient", "Current client doesn't support extra params for buy intent.");
                                result = d.a.a.a.t.g;
                            } else {
                                d.a.a.b.a_2.b("BillingClient", "Constructing buy intent for " + sku + ", item type: " + skuType);
                                Future future;
                                // Three request shapes, each given 5000 ms: with extra params when
                                // service.l is set, a replacement request when mParams.b is set,
                                // otherwise a plain one.
                                if (service.l) {
                                    boolean subscriptionsV2Supported = service.n;
                                    boolean pendingPurchasesEnabled = service.o;
                                    String playBillingLibraryVersion = service.b;
                                    Bundle extraParams = new Bundle();
                                    extraParams.putString("playBillingLibraryVersion", playBillingLibraryVersion);
                                    if (mParams.c() != 0) {
                                        extraParams.putInt("prorationMode", mParams.c());
                                    }

                                    if (!TextUtils.isEmpty(mParams.a())) {
                                        extraParams.putString("accountId", mParams.a());
                                    }

                                    if (mParams.d()) {
                                        extraParams.putBoolean("vr", true);
                                    }

                                    if (!TextUtils.isEmpty(mParams.b)) {
                                        extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(mParams.b)));
                                    }

                                    if (!TextUtils.isEmpty(mParams.b())) {
                                        extraParams.putString("developerId", mParams.b());
                                    }

                                    if (subscriptionsV2Supported && pendingPurchasesEnabled) {
                                        extraParams.putBoolean("enablePendingPurchases", true);
                                    }

                                    // An empty details token is left out rather than sent as "".
                                    if (!skuDetails.a().isEmpty()) {
                                        extraParams.putString("skuDetailsToken", skuDetails.a());
                                    }

                                    if (isRewardedPurchase) {
                                        extraParams.putString("rewardToken", skuDetails.b.optString("rewardToken"));
                                        if (service.f != 0) {
                                            extraParams.putInt("childDirected", service.f);
                                        }

                                        if (service.g != 0) {
                                            extraParams.putInt("underAgeOfConsent", service.g);
                                        }
                                    }

                                    // For example, service.n false and mParams.d() false gives
                                    // version 6.
                                    int apiVersion = service.n ? 9 : (mParams.d() ? 7 : 6);
                                    future = service.a(new d.a.a.a.m(service, apiVersion, sku, skuType, extraParams), 5000L, null);
                                } else if (mParams.b != null) {
                                    future = service.a(new d.a.a.a.n(service, mParams, sku), 5000L, null);
                                } else {
                                    future = service.a(new d.a.a.a.o(service, sku, skuType), 5000L, null);
                                }

                                try {
                                    // Waits as long as the task timeout. Timeout or cancellation
                                    // maps to t.n, any other exception to t.m.
                                    Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = d.a.a.b.a_2.b(buyIntentBundle, "BillingClient");
                                    String debugMessage = d.a.a.b.a_2.a(buyIntentBundle, "BillingClient");
                                    // A nonzero code goes to service.d_4.b().a with a null list,
                                    // and the method returns without calling service.a(result).
                                    if (responseCode != 0) {
                                        d.a.a.b.a_2.c("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        d.a.a.a.s.b_2 resultBuilder = d.a.a.a.s.a();
                                        resultBuilder.a = responseCode;
                                        resultBuilder.b = debugMessage;
                                        d.a.a.a.s resultx = resultBuilder.a();
                                        service.d_4.b().a(resultx, null);
                                        return;
                                    }

                                    // The buy intent goes through ProxyBillingActivity with
                                    // service.q as result receiver, started from activity, which
                                    // must still be running.
                                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                    intent.putExtra("result_receiver", service.q);
                                    intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                    activity.startActivity(intent);
                                    d.a.a.a.s okResult = d.a.a.a.t.l;
                                    return;
                                } catch (TimeoutException | CancellationException e) {
                                    d.a.a.b.a_2.c("BillingClient", "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                                    result = d.a.a.a.t.n;
                                } catch (Exception e) {
                                    d.a.a.b.a_2.c("BillingClient", "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                                    result = d.a.a.a.t.m;
                                }
                            }
                        }

                        service.a(result);
                    }
                }
            };

            // A non-null future means the query was queued and will call listener itself. Only
            // when queuing fails is listener called here with service.c(), and it then returns at
            // once because the list is null.
            d.a.a.a.l service = (d.a.a.a.l) activity.adController;
            if (!service.b()) {
                setupResult = d.a.a.a.t.m;
            } else if (TextUtils.isEmpty("inapp")) {
                d.a.a.b.a_2.c("BillingClient", "Please fix the input params. SKU type can't be empty.");
                setupResult = d.a.a.a.t.f;
            } else {
                Future future = service.a(new d.a.a.a.f(service, "inapp", skuItems, listener), 30000L, new d.a.a.a.g(service, listener));
                if (future != null) {
                    return;
                }
                setupResult = service.c();
            }
            listener.a(setupResult, null);
        } else if (type.equals("purchase_check")) {

            d.a.a.a.l service = (d.a.a.a.l) activity.adController;
            d.a.a.a.u.a_2 pr;
            if (!service.b()) {
                setupResult = d.a.a.a.t.m;
                pr = new d.a.a.a.u.a_2(setupResult, null);
            } else if (TextUtils.isEmpty("inapp")) {
                d.a.a.b.a_2.c("BillingClient", "Please provide a valid SKU type.");
                setupResult = d.a.a.a.t.f;
                pr = new d.a.a.a.u.a_2(setupResult, null);
            } else {
                // Blocks the calling thread up to 5000 ms. Timeout or cancellation gives t.n,
                // other failures t.i, each paired with a null list.
                Future future = service.a(new d.a.a.a.p(service, "inapp"), 5000L, null);
                try {
                    pr = (d.a.a.a.u.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    setupResult = d.a.a.a.t.n;
                    pr = new d.a.a.a.u.a_2(setupResult, null);
                } catch (Exception e) {
                    setupResult = d.a.a.a.t.i;
                    pr = new d.a.a.a.u.a_2(setupResult, null);
                }
            }

            boolean foundPurchase = false;
            if (pr != null) {
                // Check if a product is purchased and acknowledged
                List<d.a.a.a.u> purchases = pr.a;
                for (d.a.a.a.u purchase : purchases) {
                    // The first purchase whose productId equals productSku ends the loop.
                    if (purchase.c.optString("productId").equals(productSku)) {
                        // A missing "acknowledged" key counts as acknowledged, so only an explicit
                        // false starts an acknowledge round through startBilling.
                        if (!purchase.c.optBoolean("acknowledged", true)) {
                            startBilling(activity, "purchase_ack", null, purchase);
                        }
                        foundPurchase = true;
                        break;
                    }
                }

                // With no matching purchase the "sp_ads_remove" flag is saved. A purchase message
                // follows only when data is given and the activity is active.
                if (!foundPurchase) {
                    AlertUtils.saveFlag(activity, "sp_ads_remove", "_remove");

                    if (data != null && activity.isActive) {
                        AlertUtils.showPurchaseMessage(activity, data);
                    }
                }
            }
        } else if (type.equals("purchase_ack")) {
            // The acknowledge outcome is ignored.
            final d.a.a.a.b_2 listener = new d.a.a.a.b_2() {
                @Override
                public void a(d.a.a.a.s result) {
                }
            };

            // Prefer "token", fall back to "purchaseToken"
            d.a.a.a.a_2 params = new d.a.a.a.a_2(null);
            params.a = null;
            // The fallback applies only when "token" is absent. With neither key the value is "",
            // which the empty check below catches.
            params.b = updateOldPurchase.c.optString("token", updateOldPurchase.c.optString("purchaseToken"));

            d.a.a.a.l service = (d.a.a.a.l) activity.adController;
            d.a.a.a.s result;
            if (!service.b()) {
                result = d.a.a.a.t.m;
            } else if (TextUtils.isEmpty(params.b)) {
                d.a.a.b.a_2.c("BillingClient", "Please provide a valid purchase token.");
                result = d.a.a.a.t.h;
            } else if (!service.n) {
                result = d.a.a.a.t.b;
            } else {
                Future future = service.a(new d.a.a.a.j(service, params, listener), 30000L, new d.a.a.a.k(service, listener));
                if (future == null) {
                    result = service.c();
                }
            }
        }
    }

    /**
     * Ensures a connected client, creating and binding a new one if needed, then hands the message
     * to handlePurchaseMessage. On a fresh connection the message runs only after a result with
     * code 0 reaches the listener.
     */
    public static void startBilling(final MainActivity activity, final String type,
                                    final JSONObject data, final d.a.a.a.u updateOldPurchase) {
        // Not even the dialog is shown while productSku is null.
        if (productSku == null) {
            return;
        }

        d.a.a.a.s result;
        if (type.equals("purchase_new")) {
            // Shown before connecting, so it appears even when the connection later fails.
            activity.purchaseDialog = AlertUtils.createPurchaseDialog(activity);
            activity.purchaseDialog.show();
        }

        if (activity.adController == null || !activity.adController.b()) {
            // Create a new billing client and connect before handling the message
            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }

            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }

            // Replaces any existing client, including one that has not finished connecting.
            activity.adController = new d.a.a.a.l(activity, 0, 0, true, activity);
            final d.a.a.a.q listener = new d.a.a.a.q() {
                @Override
                public void a(d.a.a.a.s billingResult) {
                    if (billingResult.a == 0) {
                        handlePurchaseMessage(activity, type, data, updateOldPurchase);
                    }
                }
            };

            d.a.a.a.l service = (d.a.a.a.l) activity.adController;
            if (service.b()) {
                d.a.a.b.a_2.b("BillingClient", "Service connection is valid. No need to re-initialize.");
                result = d.a.a.a.t.l;
            } else {
                // service.a_5 as used here: 1 while connecting, 3 once closed, 0 after a failed
                // bind. Only values other than 1 and 3 start a new bind.
                switch (service.a_5) {
                    case 1:
                        d.a.a.b.a_2.c("BillingClient", "Client is already in the process of connecting to billing service.");
                        result = d.a.a.a.t.d_4;
                        break;
                    case 3:
                        d.a.a.b.a_2.c("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                        result = d.a.a.a.t.m;
                        break;
                    default:
                        // Set before binding so a second call sees a connection in progress.
                        service.a_5 = 1;
                        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        final d.a.a.a.c_2.b_2 receiver = service.d_4.b;
                        Context broadcastContext = service.d_4.a;
                        // receiver.b keeps the receiver from being registered twice.
                        if (!receiver.b) {
                            broadcastContext.registerReceiver(d.a.a.a.c_2.a(receiver.this$0), intentFilter);
                            receiver.b = true;
                        }
                        d.a.a.b.a_2.b("BillingClient", "Starting in-app billing setup.");
                        service.i = service.new c_2(listener, null);
                        // The bind intent is limited to the com.android.vending package, and the
                        // resolved service must come from that package too.
                        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        intent.setPackage("com.android.vending");
                        List<ResolveInfo> intentServices = service.e.getPackageManager().queryIntentServices(intent, 0);
                        if (intentServices != null && !intentServices.isEmpty()) {
                            ResolveInfo resolveInfo = intentServices.get(0);
                            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                            if (serviceInfo != null) {
                                String packageName = serviceInfo.packageName;
                                String className = resolveInfo.serviceInfo.name;
                                String errorMessage;
                                if ("com.android.vending".equals(packageName) && className != null) {
                                    ComponentName component = new ComponentName(packageName, className);
                                    Intent serviceIntent = new Intent(intent);
                                    serviceIntent.setComponent(component);
                                    serviceIntent.putExtra("playBillingLibraryVersion", service.b);
                                    // On a successful bind the method returns here; the outcome
                                    // reaches listener later through service.i rather than below.
                                    if (service.e.bindService(serviceIntent, service.i, 1)) {
                                        d.a.a.b.a_2.b("BillingClient", "Service was bonded successfully.");
                                        return;
                                    }

                                    errorMessage = "Connection to Billing service is blocked.";
                                } else {
                                    errorMessage = "The device doesn't have valid Play Store.";
                                }
                                d.a.a.b.a_2.c("BillingClient", errorMessage);
                            }
                        }

                        // Any failed bind resets the state to 0 so a later call can retry.
                        service.a_5 = 0;
                        d.a.a.b.a_2.b("BillingClient", "Billing service unavailable on device.");
                        result = d.a.a.a.t.c;
                }
            }

            // Reports the outcome found without binding; handlePurchaseMessage runs only if its
            // code is 0.
            listener.a(result);
        } else {
            handlePurchaseMessage(activity, type, data, updateOldPurchase);
        }
    }

    /**
     * data must be non-null. Missing keys fall back to fixed defaults, except url, which stays
     * null.
     */
    public static InfoDialog.MediaInfo buildDialogData(JSONObject data, int purpose) {
        String title = data.optString("title", "Title");
        String message = data.optString("text", "Message");
        String url = data.optString("url", null);
        String cancel = data.optString("cancel", "Cancel");
        String ok = data.optString("ok", "Ok");

        return new InfoDialog.MediaInfo(purpose, title, message, url, cancel, ok);
    }
}
