// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.SkuDetails (a product as the
// store describes it, kept as its JSON) and SkuDetails.SkuDetailsResult (a query's outcome).
package com.android.billingclient.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Keeps only these few getters: unlike the library's SkuDetails, there are no price, title or
 * description getters, and no equals or hashCode over the JSON.
 */
public class SkuDetails {

    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        parsedJson = new JSONObject(originalJson);
        if (TextUtils.isEmpty(getSku()))
            throw new IllegalArgumentException("SKU cannot be empty.");
        if (TextUtils.isEmpty(getType()))
            throw new IllegalArgumentException("SkuType cannot be empty.");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public boolean isRewarded() {
        return parsedJson.has("rewardToken");
    }

    public String rewardToken() {
        return parsedJson.optString("rewardToken");
    }

    public String getSkuDetailsToken() {
        return parsedJson.optString("skuDetailsToken");
    }

    public static class SkuDetailsResult {
        public final List<SkuDetails> items;
        public final int responseCode;
        public final String debugMessage;

        public SkuDetailsResult(int responseCode, String debugMessage, List<SkuDetails> items) {
            this.responseCode = responseCode;
            this.debugMessage = debugMessage;
            this.items = items;
        }
    }
}
