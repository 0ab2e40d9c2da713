// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.BillingFlowParams (its builder
// inlined by the app: the fields are set directly).
package com.android.billingclient.api;

public class BillingFlowParams {

    public SkuDetails skuDetails;
    public String oldSku;
    public String accountId;
    public boolean vrPurchaseFlow;
    public int replaceSkusProrationMode;
    public String developerId;

    public String getOldSku() {
        return oldSku;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean getVrPurchaseFlow() {
        return vrPurchaseFlow;
    }

    public int getReplaceSkusProrationMode() {
        return replaceSkusProrationMode;
    }

    public String getDeveloperId() {
        return developerId;
    }
}
