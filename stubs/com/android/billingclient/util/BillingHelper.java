// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.util.BillingHelper, the client's
// logging and bundle helpers.
package com.android.billingclient.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class BillingHelper {

    public static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    public static void logVerbose(String tag, String msg) {
        if (Log.isLoggable(tag, Log.VERBOSE))
            Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        if (Log.isLoggable(tag, Log.WARN))
            Log.w(tag, msg);
    }

    /** The bundle's RESPONSE_CODE; a bundle without one means OK. */
    public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return BillingClient.BillingResponseCode.ERROR;
        }
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            logVerbose(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return BillingClient.BillingResponseCode.OK;
        }
        if (responseCode instanceof Integer)
            return (Integer) responseCode;
        logWarn(tag, "Unexpected type for bundle response code: " + responseCode.getClass().getName());
        return BillingClient.BillingResponseCode.ERROR;
    }

    public static String getDebugMessageFromBundle(Bundle bundle, String tag) {
        if (bundle == null)
            return "";
        Object debugMessage = bundle.get("DEBUG_MESSAGE");
        if (debugMessage == null)
            return "";
        if (debugMessage instanceof String)
            return (String) debugMessage;
        logWarn(tag, "Unexpected type for debug message: " + debugMessage.getClass().getName());
        return "";
    }

    public static BillingResult getBillingResultFromIntent(Intent intent, String tag) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        if (intent == null) {
            logWarn(tag, "Got null intent!");
            builder.responseCode = BillingClient.BillingResponseCode.ERROR;
            builder.debugMessage = "An internal error occurred.";
            return builder.build();
        }
        builder.responseCode = getResponseCodeFromBundle(intent.getExtras(), tag);
        builder.debugMessage = getDebugMessageFromBundle(intent.getExtras(), tag);
        return builder.build();
    }

    /** The purchases in a store result: its purchase lists, else its single purchase; null when it has none. */
    public static List<Purchase> extractPurchases(Bundle resultData) {
        if (resultData == null)
            return null;
        List<String> purchaseDataList = resultData.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatureList = resultData.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<Purchase> purchases = new ArrayList<>();
        if (purchaseDataList == null || signatureList == null) {
            Purchase purchase = extractPurchase(resultData.getString("INAPP_PURCHASE_DATA"), resultData.getString("INAPP_DATA_SIGNATURE"));
            if (purchase == null) {
                logWarn("BillingHelper", "Couldn't find single purchase data as well.");
                return null;
            }
            purchases.add(purchase);
        } else {
            for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); i++) {
                Purchase purchase = extractPurchase(purchaseDataList.get(i), signatureList.get(i));
                if (purchase != null)
                    purchases.add(purchase);
            }
        }
        return purchases;
    }

    private static Purchase extractPurchase(String purchaseData, String signature) {
        if (purchaseData == null || signature == null)
            return null;
        try {
            return new Purchase(purchaseData, signature);
        } catch (JSONException e) {
            logWarn("BillingHelper", "Got JSONException while parsing purchase data: " + e);
            return null;
        }
    }

    public static Bundle constructExtraParamsForAcknowledgePurchase(AcknowledgePurchaseParams params, String libraryVersion) {
        Bundle extraParams = new Bundle();
        extraParams.putString("playBillingLibraryVersion", libraryVersion);
        if (!TextUtils.isEmpty(params.getDeveloperPayload()))
            extraParams.putString("developerPayload", params.getDeveloperPayload());
        return extraParams;
    }

    public static Bundle constructExtraParamsForQueryPurchases(boolean iabV9Supported, boolean enablePendingPurchases, String libraryVersion) {
        Bundle extraParams = new Bundle();
        extraParams.putString("playBillingLibraryVersion", libraryVersion);
        if (iabV9Supported && enablePendingPurchases)
            extraParams.putBoolean("enablePendingPurchases", true);
        return extraParams;
    }
}
