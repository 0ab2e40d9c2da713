// Stand-in for the Play Store's in-app billing service (what the billing client binds to with the action
// "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: billing is supported, it
// knows the products the host configured (addProduct), a buy flow ends as cancelled by the user and the
// purchase query finds nothing. Only a test's own call records a purchase: recordPurchase,
// or approveNextBuy, which lets the next buy flow complete. The Android host (Robolectric) must be told the
// service exists (a ResolveInfo in package com.android.vending, and this binder for bindService) and which
// products the app sells: the start and the tests do that.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreBillingService extends Service {

    static final List<JSONObject> purchases = new ArrayList<>();
    static final Map<String, String> products = new HashMap<>();
    static boolean approveNextBuy;

    /** Test's call: records that packageName bought sku (not yet acknowledged). Returns the purchase data. */
    public static synchronized String recordPurchase(String packageName, String sku) {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA.0000-" + (purchases.size() + 1));
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", "token-" + packageName + "-" + sku + "-" + (purchases.size() + 1));
            purchase.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        purchases.add(purchase);
        return purchase.toString();
    }

    /** Test's call: the next buy flow completes and records its purchase, instead of being cancelled by the user. */
    public static synchronized void approveNextBuy() {
        approveNextBuy = true;
    }

    /** Host's call: the store sells sku at price (as configured in the store's console). */
    public static synchronized void addProduct(String sku, String price) {
        products.put(sku, price);
    }

    /** Test's call: forgets all products, purchases and approvals. */
    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        approveNextBuy = false;
    }

    /** Ends a buy flow: the purchase data when the buy was approved, else null (cancelled by the user). */
    static synchronized String completeBuy(String packageName, String sku) {
        if (!approveNextBuy || packageName == null || sku == null)
            return null;
        approveNextBuy = false;
        return recordPurchase(packageName, sku);
    }

    static synchronized JSONObject findPurchase(String packageName, String purchaseToken) {
        for (JSONObject purchase : purchases) {
            if (purchase.optString("packageName").equals(packageName) && purchase.optString("purchaseToken").equals(purchaseToken))
                return purchase;
        }
        return null;
    }

    static Bundle response(int responseCode, String debugMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        bundle.putString("DEBUG_MESSAGE", debugMessage);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && apiVersion <= 9 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
                if (skus == null)
                    return response(5, "SKU list is missing.");
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skus) {
                    String price = products.get(sku);
                    if (price == null)
                        continue;
                    JSONObject json = new JSONObject();
                    try {
                        json.put("productId", sku);
                        json.put("type", type);
                        json.put("title", sku + " (" + packageName + ")");
                        json.put("price", price);
                        json.put("skuDetailsToken", "details-" + sku);
                    } catch (JSONException e) {
                        return response(6, e.toString());
                    }
                    details.add(json.toString());
                }
                Bundle bundle = response(0, "");
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent buy = new Intent(StoreBillingService.this, StoreBuyActivity.class);
                buy.putExtra("packageName", packageName);
                buy.putExtra("sku", sku);
                buy.putExtra("type", type);
                Bundle bundle = response(0, "");
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreBillingService.this, 0, buy,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }

            @Override
            public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                                    String type, String developerPayload) {
                // Unlike the Play Store, this ignores oldSkus: nothing is replaced, and the flow
                // is a plain buy of newSku.
                return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
            }

            @Override
            public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                                  String developerPayload, Bundle extraParams) {
                // Unlike the Play Store, this drops extraParams, so no option the Play Store reads
                // from them has any effect here.
                return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> items = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                synchronized (StoreBillingService.class) {
                    for (JSONObject purchase : purchases) {
                        if (purchase.optString("packageName").equals(packageName) && "inapp".equals(type)) {
                            items.add(purchase.optString("productId"));
                            data.add(purchase.toString());
                            // The Play Store sends a signature of the purchase data, but here the
                            // signature is always empty.
                            signatures.add("");
                        }
                    }
                }
                Bundle bundle = response(0, "");
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }

            @Override
            public Bundle getPurchasesExtraParams(int apiVersion, String packageName, String type, String continuationToken,
                                                  Bundle extraParams) {
                return getPurchases(apiVersion, packageName, type, continuationToken);
            }

            @Override
            public Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
                synchronized (StoreBillingService.class) {
                    JSONObject purchase = findPurchase(packageName, purchaseToken);
                    if (purchase == null)
                        return response(8, "Item not owned.");
                    try {
                        purchase.put("acknowledged", true);
                    } catch (JSONException e) {
                        return response(6, e.toString());
                    }
                }
                return response(0, "");
            }
        };
    }
}
