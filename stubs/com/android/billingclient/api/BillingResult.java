// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.BillingResult and its Builder.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    /**
     * Drops debugMessage and has no getDebugMessage, unlike the library's BillingResult.
     */
    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public int responseCode;
        public String debugMessage = "";

        public BillingResult build() {
            return new BillingResult(responseCode, debugMessage);
        }
    }
}
