// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.BillingResults, the client's
// fixed results.
package com.android.billingclient.api;

public final class BillingResults {

    public static final BillingResult API_VERSION_NOT_V3 = result(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            "Google Play In-app Billing API version is less than 3");
    public static final BillingResult API_VERSION_NOT_V9 = result(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Google Play In-app Billing API version is less than 9");
    public static final BillingResult BILLING_UNAVAILABLE = result(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            "Billing service unavailable on device.");
    public static final BillingResult CLIENT_CONNECTING = result(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            "Client is already in the process of connecting to billing service.");
    public static final BillingResult EMPTY_SKU_TYPE = result(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            "SKU type can't be empty.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = result(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            "Client does not support extra params.");
    public static final BillingResult INVALID_PURCHASE_TOKEN = result(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            "Invalid purchase token.");
    public static final BillingResult INTERNAL_ERROR = result(BillingClient.BillingResponseCode.ERROR,
            "An internal error occurred.");
    public static final BillingResult NULL_SKU = result(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            "SKU can't be null.");
    public static final BillingResult NULL_SKU_TYPE = result(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            "SKU type can't be null.");
    public static final BillingResult OK = result(BillingClient.BillingResponseCode.OK, "");
    public static final BillingResult SERVICE_DISCONNECTED = result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            "Service connection is disconnected.");
    public static final BillingResult SERVICE_TIMEOUT = result(BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
            "Timeout communicating with service.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = result(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Client doesn't support subscriptions.");
    public static final BillingResult SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED = result(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            "Client doesn't support subscriptions update.");

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }
}
