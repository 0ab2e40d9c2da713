/*
 * Callable that runs a SKU details query on the client for one SKU type and list. It then posts a
 * PurchasesResponseTask carrying the result through client.post, so the listener is called from
 * that task rather than from call itself; call always returns null.
 */
package billing;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.concurrent.Callable;

public class QueryPurchasesCallable implements Callable<Void> {

    public final SkuDetailsResponseListener callback;
    public final BillingClientImpl billingClient;
    public final String skuType;
    public final List skus;

    @Override
    public Void call() {
        this.billingClient.post(new PurchasesResponseTask(this, this.billingClient.querySkuDetails(this.skuType, this.skus)));
        return null;
    }

    public QueryPurchasesCallable(BillingClientImpl billingClient, String skuType, List skus, SkuDetailsResponseListener callback) {
        this.billingClient = billingClient;
        this.skuType = skuType;
        this.skus = skus;
        this.callback = callback;
    }
}
