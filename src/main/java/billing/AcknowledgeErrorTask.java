/*
 * Runnable that reports a failed acknowledge call: it logs the caught exception as a warning, then
 * tells the request's listener the result is SERVICE_DISCONNECTED, whatever the exception was.
 */
package billing;

import com.android.billingclient.api.BillingResults;
import com.android.billingclient.util.BillingHelper;

public class AcknowledgeErrorTask implements Runnable {
    public final ServiceCallable callable;
    public final Exception exception;

    public AcknowledgeErrorTask(ServiceCallable request, Exception exception) {
        this.callable = request;
        this.exception = exception;
    }

    @Override
    public void run() {
        BillingHelper.logWarn("BillingClient", "Error acknowledge purchase; ex: " + this.exception);
        this.callable.listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_DISCONNECTED);
    }
}
