// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.PurchasesUpdatedListener
// (gets the outcome of a buy flow, and purchases the store announces).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
