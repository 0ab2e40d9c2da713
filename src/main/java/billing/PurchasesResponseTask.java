/*
 * Delivers the outcome of a SKU details query. run copies the response code and debug message from
 * the SkuDetailsResult into a new BillingResult. It passes that result, with the item list, to the
 * listener held by the QueryPurchasesCallable that built and posted this task.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

public class PurchasesResponseTask implements Runnable {
    public final QueryPurchasesCallable task;
    public final SkuDetails.SkuDetailsResult result;

    public PurchasesResponseTask(QueryPurchasesCallable queryPurchasesCallable, SkuDetails.SkuDetailsResult result) {
        this.task = queryPurchasesCallable;
        this.result = result;
    }

    @Override
    public void run() {
        SkuDetailsResponseListener callback = this.task.callback;
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.responseCode = this.result.responseCode;
        builder.debugMessage = this.result.debugMessage;
        callback.onSkuDetailsResponse(builder.build(), this.result.items);
    }
}
