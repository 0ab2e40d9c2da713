// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.BillingClient (the client type
// the app holds; BillingClientImpl is the working client).
package com.android.billingclient.api;

public abstract class BillingClient {

    /**
     * Lacks the library's response codes 2, 4 and 7 (SERVICE_UNAVAILABLE, ITEM_UNAVAILABLE,
     * ITEM_ALREADY_OWNED).
     */
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public abstract boolean isReady();
}
