package billing;

import java.util.List;
import java.util.concurrent.Callable;

public class QueryPurchasesCallable implements Callable<Void> {

    public final SkuDetailsListener callback;
    public final BillingClientCore billingClient;
    public final String skuType;
    public final List skus;

    @Override
    public Void call() {
        this.billingClient.post(new PurchasesResponseTask(this, this.billingClient.querySkuDetails(this.skuType, this.skus)));
        return null;
    }

    public QueryPurchasesCallable(BillingClientCore billingClient, String skuType, List skus, SkuDetailsListener callback) {
        this.billingClient = billingClient;
        this.skuType = skuType;
        this.skus = skus;
        this.callback = callback;
    }
}
