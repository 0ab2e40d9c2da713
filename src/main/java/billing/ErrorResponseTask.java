package billing;

import app.ads.PurchaseManager;

public class ErrorResponseTask implements Runnable {

    public final SkuDetailsListener callback;

    public ErrorResponseTask(BillingClientCore billingClient, SkuDetailsListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ((PurchaseManager.SkuDetailsCallback) this.callback).onSkuDetailsResult(ResponseResults.NO_RESPONSE, null);
    }
}
