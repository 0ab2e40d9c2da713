/*
 * Runs a single-product in-app purchase through the billing client held in the activity's
 * adController. startBilling is the entry point: it does nothing while productSku is null, shows a
 * purchase dialog for new purchases, reuses a ready client or creates and binds a fresh one, and
 * passes the message to handlePurchaseMessage only after a setup result with response code 0.
 * handlePurchaseMessage branches on the message type to launch a buy flow, check owned purchases
 * or acknowledge one. The check stores its outcome in the "sp_ads_remove" preference and re-enters
 * startBilling to acknowledge an unacknowledged match.
 */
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

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.util.BillingHelper;
import com.elbedex.facebook.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import billing.BillingBroadcastManager;
import billing.ErrorResponseTask;
import billing.QueryPurchasesCallable;
import billing.ResultTask;
import billing.ServiceCallable;

/**
 * All members are static; state lives in productSku and in the activity passed to each billing
 * call.
 */
public class PurchaseHandler {

    /**
     * The one SKU this class buys and checks; startBilling returns at once while it is null, and
     * the purchase_new query asks only for this value.
     */
    public static String productSku = null;

    /**
     * Dispatches on type: "purchase_new", "purchase_check" and "purchase_ack" are handled, any
     * other value does nothing, and a null type throws NullPointerException at the first equals.
     * It expects activity.adController to hold a connected client, which startBilling arranges
     * before calling it.
     */
    public static void handlePurchaseMessage(final MainActivity activity, final String type,
                                             final JSONObject data, Purchase updateOldPurchase) {
        // Result of the up-front checks in the new and check branches; each branch assigns it
        // before use.
        BillingResult setupResult;
        // A new purchase runs in two steps: the details of productSku are queried first, and the
        // listener below builds and starts the buy intent from them.
        if (type.equals("purchase_new")) {
            // The details query asks for exactly one SKU, productSku, so at most that product's
            // details are expected back.
            List<String> skuList = new ArrayList<>(1);
            skuList.add(productSku);

            final ArrayList<String> skuItems = new ArrayList<>(skuList);
            // Launches the billing flow for the first SKU returned by the details query
            final SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
                // Runs when the details query finishes, or directly further down when the query
                // could not be queued.
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                              List<SkuDetails> skuDetailsList) {
                    BillingResult result;
                    // Stops silently when the response code is nonzero or no details came back; the
                    // user gets no error from this path.
                    if (billingResult.getResponseCode() != 0 ||
                            skuDetailsList == null || skuDetailsList.size() <= 0) {
                        return;
                    } else {
                        // Only the first returned entry is used; with one SKU queried that is the
                        // product's own details.
                        final SkuDetails skuDetails = skuDetailsList.get(0);

                        // Parameters for a plain purchase: no old SKU to replace, no account or
                        // developer id, no VR flow and proration mode 0.
                        BillingFlowParams mParams = new BillingFlowParams();
                        mParams.skuDetails = skuDetails;
                        mParams.oldSku = null;
                        mParams.accountId = null;
                        mParams.vrPurchaseFlow = false;
                        mParams.replaceSkusProrationMode = 0;
                        mParams.developerId = null;
                        // The cast relies on adController being a BillingClientImpl, which is what
                        // startBilling creates; the checks run in order and the first failing one
                        // picks result.
                        BillingClientImpl service = (BillingClientImpl) activity.adController;
                        // Each failed check only sets result, which is broadcast to the purchases listener at
                        // the end; only a nonzero response code or a launched flow returns early.
                        if (!service.isReady()) {
                            result = BillingResults.SERVICE_DISCONNECTED;
                        } else {
                            // optString yields "" rather than null for a missing key, so the null
                            // checks below fire only when mParams.skuDetails is null.
                            String skuType = mParams.skuDetails == null ? null : mParams.skuDetails.getType();
                            final String sku = mParams.skuDetails == null ? null : mParams.skuDetails.getSku();
                            // True only when details exist and report a rewarded product; a
                            // rewarded purchase then needs v6 support and adds reward fields to
                            // the extras.
                            final boolean isRewardedPurchase =
                                    mParams.skuDetails != null && mParams.skuDetails.isRewarded() ? true : false;
                            // Order matters: a missing SKU is reported before a missing type, and
                            // both before any capability check.
                            if (sku == null) {
                                BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU can't be null.");
                                result = BillingResults.NULL_SKU;
                            } else if (skuType == null) {
                                BillingHelper.logWarn("BillingClient", "Please fix the input params. SkuType can't be null.");
                                result = BillingResults.NULL_SKU_TYPE;
                            } else if (skuType.equals("subs") && !service.subscriptionsSupported) {
                                BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
                                result = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                            } else if (mParams.oldSku != null && !service.subscriptionUpdateSupported) {
                                BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
                                result = BillingResults.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
                            } else if (((mParams.vrPurchaseFlow || mParams.accountId != null || mParams.developerId != null) || mParams.replaceSkusProrationMode != 0)
                                    && !service.iabV6Supported || isRewardedPurchase && !service.iabV6Supported) {
                                // && binds tighter than ||, so this branch is taken when v6 is
                                // unsupported and either an extra field is set or the purchase is
                                // rewarded.
                                BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
                                result = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                            } else {
                                BillingHelper.logVerbose("BillingClient", "Constructing buy intent for " + sku + ", item type: " + skuType);
                                Future future;
                                // Three request shapes, each given 5000 ms: with extra params when
                                // service.iabV6Supported is set, a replacement request when mParams.oldSku is set,
                                // otherwise a plain one.
                                if (service.iabV6Supported) {
                                    boolean subscriptionsV2Supported = service.iabV9Supported;
                                    boolean pendingPurchasesEnabled = service.enablePendingPurchases;
                                    String playBillingLibraryVersion = service.clientVersion;
                                    // The library version key is always present; each other key is
                                    // added only when its source value is set, nonzero or
                                    // non-empty.
                                    Bundle extraParams = new Bundle();
                                    extraParams.putString("playBillingLibraryVersion", playBillingLibraryVersion);
                                    if (mParams.getReplaceSkusProrationMode() != 0) {
                                        extraParams.putInt("prorationMode", mParams.getReplaceSkusProrationMode());
                                    }

                                    if (!TextUtils.isEmpty(mParams.getAccountId())) {
                                        extraParams.putString("accountId", mParams.getAccountId());
                                    }

                                    if (mParams.getVrPurchaseFlow()) {
                                        extraParams.putBoolean("vr", true);
                                    }

                                    // oldSku travels as a one-element list under skusToReplace.
                                    if (!TextUtils.isEmpty(mParams.oldSku)) {
                                        extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(mParams.oldSku)));
                                    }

                                    if (!TextUtils.isEmpty(mParams.getDeveloperId())) {
                                        extraParams.putString("developerId", mParams.getDeveloperId());
                                    }

                                    // Pending purchases are flagged only when both the v9
                                    // capability and the client's enablePendingPurchases setting
                                    // are on.
                                    if (subscriptionsV2Supported && pendingPurchasesEnabled) {
                                        extraParams.putBoolean("enablePendingPurchases", true);
                                    }

                                    // getSkuDetailsToken must not return null here, since isEmpty
                                    // is called on it; an empty token is left out.
                                    if (!skuDetails.getSkuDetailsToken().isEmpty()) {
                                        extraParams.putString("skuDetailsToken", skuDetails.getSkuDetailsToken());
                                    }

                                    // Rewarded purchases also send the reward token, plus the two
                                    // age flags only when nonzero, so 0 acts as unset.
                                    if (isRewardedPurchase) {
                                        extraParams.putString("rewardToken", skuDetails.rewardToken());
                                        if (service.childDirected != 0) {
                                            extraParams.putInt("childDirected", service.childDirected);
                                        }

                                        if (service.underAgeOfConsent != 0) {
                                            extraParams.putInt("underAgeOfConsent", service.underAgeOfConsent);
                                        }
                                    }

                                    // For example, service.iabV9Supported false and getVrPurchaseFlow() false gives
                                    // version 6.
                                    int apiVersion = service.iabV9Supported ? 9 : (mParams.getVrPurchaseFlow() ? 7 : 6);
                                    // The bundle built above goes only to this extra-params
                                    // request; the other two request shapes carry no extras.
                                    future = service.executeAsync(new BillingClientImpl.GetBuyIntentExtraParams(service, apiVersion, sku, skuType, extraParams), 5000L, null);
                                } else if (mParams.oldSku != null) {
                                    future = service.executeAsync(new BillingClientImpl.GetBuyIntentToReplaceSkus(service, mParams, sku), 5000L, null);
                                } else {
                                    future = service.executeAsync(new BillingClientImpl.GetBuyIntent(service, sku, skuType), 5000L, null);
                                }

                                try {
                                    // Waits as long as the task timeout. Timeout or cancellation
                                    // maps to SERVICE_TIMEOUT, any other exception to SERVICE_DISCONNECTED.
                                    Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    // Code and debug message come from the returned bundle; only
                                    // code 0 goes on to read BUY_INTENT from it.
                                    int responseCode = BillingHelper.getResponseCodeFromBundle(buyIntentBundle, "BillingClient");
                                    String debugMessage = BillingHelper.getDebugMessageFromBundle(buyIntentBundle, "BillingClient");
                                    // A nonzero code goes to the purchases listener with a null list,
                                    // and the method returns without broadcasting result.
                                    if (responseCode != 0) {
                                        BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        BillingResult.Builder resultBuilder = BillingResult.newBuilder();
                                        resultBuilder.responseCode = responseCode;
                                        resultBuilder.debugMessage = debugMessage;
                                        BillingResult resultx = resultBuilder.build();
                                        service.broadcastManager.getListener().onPurchasesUpdated(resultx, null);
                                        return;
                                    }

                                    // The buy intent goes through ProxyBillingActivity with
                                    // service.resultReceiver as result receiver, started from activity, which
                                    // must still be running.
                                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                    intent.putExtra("result_receiver", service.resultReceiver);
                                    // The PendingIntent stored under BUY_INTENT in the response
                                    // bundle is forwarded to the proxy activity.
                                    intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                    // The method returns right after starting the proxy activity,
                                    // so nothing is broadcast on this path.
                                    activity.startActivity(intent);
                                    BillingResult okResult = BillingResults.OK;
                                    return;
                                } catch (TimeoutException | CancellationException e) {
                                    BillingHelper.logWarn("BillingClient", "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                                    result = BillingResults.SERVICE_TIMEOUT;
                                } catch (Exception e) {
                                    BillingHelper.logWarn("BillingClient", "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                                    result = BillingResults.SERVICE_DISCONNECTED;
                                }
                            }
                        }

                        service.broadcastFailureAndReturnBillingResult(result);
                    }
                }
            };

            // A non-null future means the query was queued and will call listener itself. Only
            // when queuing fails is listener called here with the null-future result, and it then returns at
            // once because the list is null.
            BillingClientImpl service = (BillingClientImpl) activity.adController;
            if (!service.isReady()) {
                setupResult = BillingResults.SERVICE_DISCONNECTED;
            } else if (TextUtils.isEmpty("inapp")) {
                BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
                setupResult = BillingResults.EMPTY_SKU_TYPE;
            } else {
                // The details query is queued with a 30000 ms limit, and an ErrorResponseTask
                // built on the same listener is passed with it.
                Future future = service.executeAsync(new QueryPurchasesCallable(service, "inapp", skuItems, listener), 30000L, new ErrorResponseTask(service, listener));
                if (future != null) {
                    return;
                }
                setupResult = service.getBillingResultForNullFutureResult();
            }
            listener.onSkuDetailsResponse(setupResult, null);
        } else if (type.equals("purchase_check")) {

            // Checks owned in-app purchases for productSku and records the outcome in preferences;
            // when a payload came with the call and the activity is active, a missing purchase
            // also shows the purchase message.
            BillingClientImpl service = (BillingClientImpl) activity.adController;
            Purchase.PurchasesResult pr;
            if (!service.isReady()) {
                setupResult = BillingResults.SERVICE_DISCONNECTED;
                pr = new Purchase.PurchasesResult(setupResult, null);
            } else if (TextUtils.isEmpty("inapp")) {
                BillingHelper.logWarn("BillingClient", "Please provide a valid SKU type.");
                setupResult = BillingResults.EMPTY_SKU_TYPE;
                pr = new Purchase.PurchasesResult(setupResult, null);
            } else {
                // Blocks the calling thread up to 5000 ms. Timeout or cancellation gives SERVICE_TIMEOUT,
                // other failures INTERNAL_ERROR, each paired with a null list.
                Future future = service.executeAsync(new BillingClientImpl.QueryPurchases(service, "inapp"), 5000L, null);
                try {
                    // A result that arrives in time is used as returned, its purchases list
                    // included.
                    pr = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    setupResult = BillingResults.SERVICE_TIMEOUT;
                    pr = new Purchase.PurchasesResult(setupResult, null);
                } catch (Exception e) {
                    setupResult = BillingResults.INTERNAL_ERROR;
                    pr = new Purchase.PurchasesResult(setupResult, null);
                }
            }

            // Set only when a matching purchase is found; only then is a token stored instead of
            // the marker.
            boolean foundPurchase = false;
            // A failed query has no list: nothing is known then, so nothing is decided.
            if (pr.getPurchasesList() != null) {
                // Check if a product is purchased and acknowledged
                List<Purchase> purchases = pr.getPurchasesList();
                // Stops at the first purchase whose SKU equals productSku; if productSku is null,
                // equals never matches and the product counts as not bought.
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(productSku)) {
                        // An unacknowledged match is acknowledged by re-entering startBilling with
                        // purchase_ack and this purchase; the preference below is written whether
                        // or not that acknowledgement succeeds.
                        if (!purchase.isAcknowledged()) {
                            startBilling(activity, "purchase_ack", null, purchase);
                        }
                        // The purchase token is stored under sp_ads_remove, and both AppState ad
                        // manager references are set to null.
                        FileUtils.stringPref(activity, "sp_ads_remove", purchase.getPurchaseToken());
                        AppState.adMobManager = null;
                        AppState.apAdManager = null;
                        foundPurchase = true;
                        break;
                    }
                }

                if (!foundPurchase) {
                    // A successful query without a match, an empty list included, stores the
                    // marker "_remove" instead of a token.
                    FileUtils.stringPref(activity, "sp_ads_remove", "_remove");

                    // The purchase prompt appears only when a payload came with the call and the
                    // activity is active.
                    if (data != null && activity.isActive) {
                        FileUtils.showPurchaseMessage(activity, data);
                    }
                }
            }
        } else if (type.equals("purchase_ack")) {
            // Passed both to the acknowledgement call and to its ResultTask; its callback body is
            // empty, so the caller gets no acknowledgement outcome.
            final AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                }
            };

            // Prefer "token", fall back to "purchaseToken"
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
            params.developerPayload = null;
            // updateOldPurchase must be non-null for this type, since its token is read here;
            // purchase_check supplies the matched purchase.
            params.purchaseToken = updateOldPurchase.getPurchaseToken();

            BillingClientImpl service = (BillingClientImpl) activity.adController;
            BillingResult result;
            // Checks go readiness first, then a non-empty token, then v9 support; only when all
            // pass is the acknowledgement queued with a 30000 ms limit.
            if (!service.isReady()) {
                result = BillingResults.SERVICE_DISCONNECTED;
            } else if (TextUtils.isEmpty(params.purchaseToken)) {
                BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
                result = BillingResults.INVALID_PURCHASE_TOKEN;
            } else if (!service.iabV9Supported) {
                result = BillingResults.API_VERSION_NOT_V9;
            } else {
                Future future = service.executeAsync(new ServiceCallable(service, params, listener), 30000L, new ResultTask(service, listener));
                if (future == null) {
                    result = service.getBillingResultForNullFutureResult();
                }
            }
        }
    }

    /**
     * Entry point for purchase messages: it makes sure a connected client exists, then forwards
     * the same arguments to handlePurchaseMessage.
     */
    public static void startBilling(final MainActivity activity, final String type,
                                    final JSONObject data, final Purchase updateOldPurchase) {
        // With no product configured nothing happens, not even the purchase dialog.
        if (productSku == null) {
            return;
        }

        BillingResult result;
        // The purchase dialog is created and shown before any connection work, so it is up while
        // the client binds.
        if (type.equals("purchase_new")) {
            activity.purchaseDialog = FileUtils.createPurchaseDialog(activity);
            activity.purchaseDialog.show();
        }

        // A missing or not-ready client is replaced by a new one; a ready client takes the direct
        // path in the else branch.
        if (activity.adController == null || !activity.adController.isReady()) {
            // Create a new billing client and connect before handling the message
            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }

            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }

            // The new client replaces any earlier adController, including one that exists but is
            // not ready.
            activity.adController = new BillingClientImpl(activity, 0, 0, true, activity);
            // The pending message is handled only after a setup result with response code 0; any
            // other result drops it without retry.
            final BillingClientStateListener listener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        handlePurchaseMessage(activity, type, data, updateOldPurchase);
                    }
                }
            };

            BillingClientImpl service = (BillingClientImpl) activity.adController;
            // Readiness is checked again on the new client; if it already reports ready, setup
            // counts as OK at once.
            if (service.isReady()) {
                BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
                result = BillingResults.OK;
            } else {
                // service.clientState as used here: 1 while connecting, 3 once closed, 0 after a failed
                // bind. Only values other than 1 and 3 start a new bind.
                switch (service.clientState) {
                    case 1:
                        BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
                        result = BillingResults.CLIENT_CONNECTING;
                        break;
                    case 3:
                        BillingHelper.logWarn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                        result = BillingResults.SERVICE_DISCONNECTED;
                        break;
                    default:
                        // Marked as connecting before binding, so a repeat call while the bind is
                        // pending lands in case 1.
                        service.clientState = 1;
                        // The purchases-updated receiver is registered on the broadcast manager's
                        // context before the bind starts.
                        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        final BillingBroadcastManager.BillingReceiver receiver = service.broadcastManager.receiver;
                        Context broadcastContext = service.broadcastManager.context;
                        // receiver.registered keeps the receiver from being registered twice.
                        if (!receiver.registered) {
                            broadcastContext.registerReceiver(BillingBroadcastManager.getReceiver(service.broadcastManager), intentFilter);
                            receiver.registered = true;
                        }
                        BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
                        // The connection wraps this setup listener, so a successful bind reports
                        // its result through it later.
                        service.serviceConnection = service.new BillingServiceConnection(listener);
                        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        intent.setPackage("com.android.vending");
                        // Only the first service resolving the bind intent is considered, and it
                        // must belong to the com.android.vending package and have a class name.
                        List<ResolveInfo> intentServices = service.context.getPackageManager().queryIntentServices(intent, 0);
                        if (intentServices != null && !intentServices.isEmpty()) {
                            ResolveInfo resolveInfo = intentServices.get(0);
                            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                            if (serviceInfo != null) {
                                String packageName = serviceInfo.packageName;
                                String className = resolveInfo.serviceInfo.name;
                                String errorMessage;
                                if ("com.android.vending".equals(packageName) && className != null) {
                                    // An explicit component is built from the resolved package and
                                    // class and bound with flag 1, Context.BIND_AUTO_CREATE.
                                    ComponentName component = new ComponentName(packageName, className);
                                    Intent serviceIntent = new Intent(intent);
                                    serviceIntent.setComponent(component);
                                    serviceIntent.putExtra("playBillingLibraryVersion", service.clientVersion);
                                    // On a successful bind the method returns here; the outcome
                                    // reaches listener later through service.serviceConnection rather than below.
                                    if (service.context.bindService(serviceIntent, service.serviceConnection, 1)) {
                                        BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                                        return;
                                    }

                                    // Reached when bindService returns false.
                                    errorMessage = "Connection to Billing service is blocked.";
                                } else {
                                    errorMessage = "The device doesn't have valid Play Store.";
                                }
                                BillingHelper.logWarn("BillingClient", errorMessage);
                            }
                        }

                        // Every failed path, including no resolving service or missing service
                        // info, resets the state to 0 and reports BILLING_UNAVAILABLE.
                        service.clientState = 0;
                        BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                        result = BillingResults.BILLING_UNAVAILABLE;
                }
            }

            // Called directly for the ready, connecting, closed and unavailable cases; as in the
            // bind callback, only a result with response code 0 forwards the message.
            listener.onBillingSetupFinished(result);
        } else {
            // A ready client skips setup, and the message is handled at once on this thread.
            handlePurchaseMessage(activity, type, data, updateOldPurchase);
        }
    }

    /**
     * Builds dialog fields from a JSON message with a fallback for each missing key; e.g.
     * {"title":"Hi"} gives title "Hi", text "Message", url null, cancel "Cancel" and ok "Ok",
     * while purpose passes through unchanged.
     */
    public static AppState.DialogData buildDialogData(JSONObject data, int purpose) {
        String title = data.optString("title", "Title");
        String message = data.optString("text", "Message");
        String url = data.optString("url", null);
        String cancel = data.optString("cancel", "Cancel");
        String ok = data.optString("ok", "Ok");

        return new AppState.DialogData(purpose, title, message, url, cancel, ok);
    }
}
