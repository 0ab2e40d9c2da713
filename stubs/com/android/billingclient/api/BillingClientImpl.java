// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.BillingClientImpl, the working
// client. The app inlined its connect, query and buy code (app.ads.PurchaseHandler) and keeps a readable copy
// of some of its helpers in the package billing (BillingBroadcastManager, the SKU-details and acknowledge
// callables); this holds the rest: the client's state, the connection to the store's billing service
// (com.android.vending.billing.IInAppBillingService), its background executor and the store queries.
package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.android.billingclient.util.BillingHelper;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import billing.BillingBroadcastManager;

public class BillingClientImpl extends BillingClient {

    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int CLOSED = 3;
    static final String TAG = "BillingClient";
    static final int MAX_SKU_DETAILS_ITEMS_PER_REQUEST = 20;

    public int clientState = DISCONNECTED;
    public final String clientVersion = "2.0.3";
    public final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    public final BillingBroadcastManager broadcastManager;
    public final Context context;
    public final int childDirected;
    public final int underAgeOfConsent;
    public final boolean enablePendingPurchases;
    public IInAppBillingService service;
    public BillingServiceConnection serviceConnection;
    public boolean subscriptionsSupported;
    public boolean subscriptionUpdateSupported;
    public boolean iabV6Supported;
    public boolean iabV9Supported;
    public ExecutorService executorService;
    public final ResultReceiver resultReceiver;

    public BillingClientImpl(Context context, int childDirected, int underAgeOfConsent, boolean enablePendingPurchases,
                             PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.childDirected = childDirected;
        this.underAgeOfConsent = underAgeOfConsent;
        this.enablePendingPurchases = enablePendingPurchases;
        this.broadcastManager = new BillingBroadcastManager(this.context, listener);
        // The buy flow's outcome comes back through ProxyBillingActivity to here
        this.resultReceiver = new ResultReceiver(uiThreadHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                PurchasesUpdatedListener purchasesUpdatedListener = broadcastManager.getListener();
                if (purchasesUpdatedListener == null) {
                    BillingHelper.logWarn(TAG, "PurchasesUpdatedListener is null - no way to return the response.");
                    return;
                }
                List<Purchase> purchases = BillingHelper.extractPurchases(resultData);
                BillingResult.Builder builder = BillingResult.newBuilder();
                builder.responseCode = resultCode;
                // The debug message set here is dropped by this stub's BillingResult, whereas the
                // library's BillingResult keeps it.
                builder.debugMessage = BillingHelper.getDebugMessageFromBundle(resultData, TAG);
                purchasesUpdatedListener.onPurchasesUpdated(builder.build(), purchases);
            }
        };
    }

    @Override
    public boolean isReady() {
        return clientState == CONNECTED && service != null && serviceConnection != null;
    }

    /** What a call whose task could not be queued reports. */
    public BillingResult getBillingResultForNullFutureResult() {
        return clientState == DISCONNECTED || clientState == CLOSED ? BillingResults.SERVICE_DISCONNECTED : BillingResults.INTERNAL_ERROR;
    }

    /** Runs callable in the background; past 95% of maxTimeout it is cancelled and onTimeout runs on the UI thread. */
    public <T> Future<T> executeAsync(Callable<T> callable, long maxTimeout, final Runnable onTimeout) {
        long actualTimeout = (long) (maxTimeout * 0.95);
        if (executorService == null)
            executorService = Executors.newFixedThreadPool(BillingHelper.NUMBER_OF_CORES);
        try {
            final Future<T> task = executorService.submit(callable);
            uiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!task.isDone() && !task.isCancelled()) {
                        task.cancel(true);
                        BillingHelper.logWarn(TAG, "Async task is taking too long, cancel it!");
                        if (onTimeout != null)
                            onTimeout.run();
                    }
                }
            }, actualTimeout);
            return task;
        } catch (Exception e) {
            BillingHelper.logWarn(TAG, "Async task throws exception " + e);
            return null;
        }
    }

    public BillingResult broadcastFailureAndReturnBillingResult(BillingResult result) {
        broadcastManager.getListener().onPurchasesUpdated(result, null);
        return result;
    }

    public void post(Runnable runnable) {
        if (Thread.interrupted())
            return;
        uiThreadHandler.post(runnable);
    }

    /** Asks the store for the details of skus, at most 20 a request. */
    public SkuDetails.SkuDetailsResult querySkuDetails(String skuType, List<String> skuList) {
        List<SkuDetails> resultList = new ArrayList<>();
        for (int startIndex = 0; startIndex < skuList.size(); startIndex += MAX_SKU_DETAILS_ITEMS_PER_REQUEST) {
            int endIndex = Math.min(startIndex + MAX_SKU_DETAILS_ITEMS_PER_REQUEST, skuList.size());
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skuList.subList(startIndex, endIndex)));
            querySkus.putString("playBillingLibraryVersion", clientVersion);
            Bundle skuDetails;
            try {
                skuDetails = service.getSkuDetails(3, context.getPackageName(), skuType, querySkus);
            } catch (Exception e) {
                BillingHelper.logWarn(TAG, "querySkuDetailsAsync got a remote exception (try to reconnect)." + e);
                return new SkuDetails.SkuDetailsResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.", null);
            }
            if (skuDetails == null) {
                BillingHelper.logWarn(TAG, "querySkuDetailsAsync got null sku details list");
                return new SkuDetails.SkuDetailsResult(BillingResponseCode.ERROR, "Null sku details list", null);
            }
            ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");
            if (skuDetailsJsonList == null) {
                int responseCode = BillingHelper.getResponseCodeFromBundle(skuDetails, TAG);
                String debugMessage = BillingHelper.getDebugMessageFromBundle(skuDetails, TAG);
                BillingHelper.logWarn(TAG, "getSkuDetails() failed. Response code: " + responseCode);
                return new SkuDetails.SkuDetailsResult(responseCode != BillingResponseCode.OK ? responseCode : BillingResponseCode.ERROR,
                        debugMessage, resultList);
            }
            for (String json : skuDetailsJsonList) {
                try {
                    resultList.add(new SkuDetails(json));
                } catch (JSONException e) {
                    BillingHelper.logWarn(TAG, "Got a JSON exception trying to decode SkuDetails.");
                    return new SkuDetails.SkuDetailsResult(BillingResponseCode.ERROR, "Error trying to decode SkuDetails.", null);
                }
            }
        }
        return new SkuDetails.SkuDetailsResult(BillingResponseCode.OK, "", resultList);
    }

    /** The owned purchases of skuType the store reports, page by page. */
    public Purchase.PurchasesResult queryPurchasesInternal(String skuType) {
        BillingHelper.logVerbose(TAG, "Querying owned items, item type: " + skuType);
        List<Purchase> purchases = new ArrayList<>();
        String continueToken = null;
        do {
            Bundle ownedItems;
            try {
                if (iabV9Supported)
                    ownedItems = service.getPurchasesExtraParams(9, context.getPackageName(), skuType, continueToken,
                            BillingHelper.constructExtraParamsForQueryPurchases(iabV9Supported, enablePendingPurchases, clientVersion));
                else
                    ownedItems = service.getPurchases(3, context.getPackageName(), skuType, continueToken);
            } catch (Exception e) {
                BillingHelper.logWarn(TAG, "Got exception trying to get purchases: " + e + "; try to reconnect");
                return new Purchase.PurchasesResult(BillingResults.SERVICE_DISCONNECTED, null);
            }
            int responseCode = BillingHelper.getResponseCodeFromBundle(ownedItems, TAG);
            if (responseCode != BillingResponseCode.OK) {
                BillingResult.Builder builder = BillingResult.newBuilder();
                builder.responseCode = responseCode;
                builder.debugMessage = BillingHelper.getDebugMessageFromBundle(ownedItems, TAG);
                return new Purchase.PurchasesResult(builder.build(), null);
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseDataList == null || signatureList == null) {
                BillingHelper.logWarn(TAG, "Bundle returned from getPurchase() doesn't contain required fields.");
                return new Purchase.PurchasesResult(BillingResults.INTERNAL_ERROR, null);
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                try {
                    purchases.add(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
                } catch (JSONException e) {
                    BillingHelper.logWarn(TAG, "Got an exception trying to decode the purchase: " + e);
                    return new Purchase.PurchasesResult(BillingResults.INTERNAL_ERROR, null);
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new Purchase.PurchasesResult(BillingResults.OK, purchases);
    }

    /** The connection to the store's billing service; once bound it checks the API versions the store supports. */
    public final class BillingServiceConnection implements ServiceConnection {
        private final Object lock = new Object();
        private final BillingClientStateListener listener;

        public BillingServiceConnection(BillingClientStateListener listener) {
            this.listener = listener;
        }

        void notifySetupResult(final BillingResult result) {
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (listener != null)
                            listener.onBillingSetupFinished(result);
                    }
                }
            });
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BillingHelper.logVerbose(TAG, "Billing service connected.");
            service = IInAppBillingService.Stub.asInterface(binder);
            executeAsync(new Callable<Void>() {
                @Override
                public Void call() {
                    int setupResponse = BillingResponseCode.ERROR;
                    try {
                        String packageName = context.getPackageName();
                        int subsVersion = 0;
                        for (int apiVersion = 9; apiVersion >= 3; apiVersion--) {
                            if (service.isBillingSupported(apiVersion, packageName, SkuType.SUBS) == BillingResponseCode.OK) {
                                subsVersion = apiVersion;
                                break;
                            }
                        }
                        subscriptionUpdateSupported = subsVersion >= 5;
                        subscriptionsSupported = subsVersion >= 3;
                        int inAppVersion = 0;
                        for (int apiVersion = 9; apiVersion >= 3; apiVersion--) {
                            setupResponse = service.isBillingSupported(apiVersion, packageName, SkuType.INAPP);
                            if (setupResponse == BillingResponseCode.OK) {
                                inAppVersion = apiVersion;
                                break;
                            }
                        }
                        iabV9Supported = inAppVersion >= 9;
                        iabV6Supported = inAppVersion >= 6;
                        if (inAppVersion < 3)
                            BillingHelper.logWarn(TAG, "In-app billing API version 3 is not supported on this device.");
                        if (setupResponse == BillingResponseCode.OK) {
                            clientState = CONNECTED;
                        } else {
                            clientState = DISCONNECTED;
                            service = null;
                        }
                    } catch (Exception e) {
                        BillingHelper.logWarn(TAG, "Exception while checking if billing is supported; try to reconnect");
                        clientState = DISCONNECTED;
                        service = null;
                    }
                    notifySetupResult(clientState == CONNECTED ? BillingResults.OK : BillingResults.API_VERSION_NOT_V3);
                    return null;
                }
            }, 30000L, new Runnable() {
                @Override
                public void run() {
                    clientState = DISCONNECTED;
                    service = null;
                    notifySetupResult(BillingResults.SERVICE_TIMEOUT);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service and the state are cleared here; the library also calls the
            // listener's onBillingServiceDisconnected.
            BillingHelper.logWarn(TAG, "Billing service disconnected.");
            service = null;
            clientState = DISCONNECTED;
        }
    }

    /** Buy intent with extra params (store API 6 and later). */
    public static class GetBuyIntentExtraParams implements Callable<Bundle> {
        final BillingClientImpl client;
        final int apiVersion;
        final String sku;
        final String skuType;
        final Bundle extraParams;

        public GetBuyIntentExtraParams(BillingClientImpl client, int apiVersion, String sku, String skuType, Bundle extraParams) {
            this.client = client;
            this.apiVersion = apiVersion;
            this.sku = sku;
            this.skuType = skuType;
            this.extraParams = extraParams;
        }

        @Override
        public Bundle call() throws Exception {
            return client.service.getBuyIntentExtraParams(apiVersion, client.context.getPackageName(), sku, skuType, null, extraParams);
        }
    }

    /** Buy intent of a subscription that replaces the old one (store API 5). */
    public static class GetBuyIntentToReplaceSkus implements Callable<Bundle> {
        final BillingClientImpl client;
        final BillingFlowParams params;
        final String sku;

        public GetBuyIntentToReplaceSkus(BillingClientImpl client, BillingFlowParams params, String sku) {
            this.client = client;
            this.params = params;
            this.sku = sku;
        }

        @Override
        public Bundle call() throws Exception {
            return client.service.getBuyIntentToReplaceSkus(5, client.context.getPackageName(), Arrays.asList(params.getOldSku()),
                    sku, SkuType.SUBS, null);
        }
    }

    /** Plain buy intent (store API 3). */
    public static class GetBuyIntent implements Callable<Bundle> {
        final BillingClientImpl client;
        final String sku;
        final String skuType;

        public GetBuyIntent(BillingClientImpl client, String sku, String skuType) {
            this.client = client;
            this.sku = sku;
            this.skuType = skuType;
        }

        @Override
        public Bundle call() throws Exception {
            return client.service.getBuyIntent(3, client.context.getPackageName(), sku, skuType, null);
        }
    }

    public static class QueryPurchases implements Callable<Purchase.PurchasesResult> {
        final BillingClientImpl client;
        final String skuType;

        public QueryPurchases(BillingClientImpl client, String skuType) {
            this.client = client;
            this.skuType = skuType;
        }

        @Override
        public Purchase.PurchasesResult call() {
            return client.queryPurchasesInternal(skuType);
        }
    }
}
