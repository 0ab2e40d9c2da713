package billing;

import app.ads.PurchaseManager;
import billing.util.BillingUtils;

public class AcknowledgeErrorTask implements Runnable {
    public final ServiceCallable callable;
    public final Exception exception;

    public AcknowledgeErrorTask(ServiceCallable request, Exception exception) {
        this.callable = request;
        this.exception = exception;
    }

    @Override
    public void run() {
        BillingUtils.logWarn("BillingClient", "Error acknowledge purchase; ex: " + this.exception);
        ((PurchaseManager.AcknowledgeCallback) this.callable.listener).onAcknowledgeResult(ResponseResults.CALL_FAILED);
    }
}
