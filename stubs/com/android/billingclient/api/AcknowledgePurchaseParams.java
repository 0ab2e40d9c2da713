// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.AcknowledgePurchaseParams
// (its builder inlined by the app: the fields are set directly).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    public String developerPayload;
    public String purchaseToken;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
