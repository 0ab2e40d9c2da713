package billing;

import app.ads.PurchaseManager;

public class PurchasesResponseTask implements Runnable {
    public final QueryPurchasesCallable task;
    public final SkuItem.QueryResult result;

    public PurchasesResponseTask(QueryPurchasesCallable queryPurchasesCallable, SkuItem.QueryResult result) {
        this.task = queryPurchasesCallable;
        this.result = result;
    }

    @Override
    public void run() {
        SkuDetailsListener callback = this.task.callback;
        ResponseResult.Builder builder = ResponseResult.newBuilder();
        builder.responseCode = this.result.responseCode;
        builder.debugMessage = this.result.debugMessage;
        ((PurchaseManager.SkuDetailsCallback) callback).onSkuDetailsResult(builder.build(), this.result.items);
    }
}
