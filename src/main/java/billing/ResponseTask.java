/*
 * Runnable that reports a finished acknowledge request. It rebuilds a BillingResult from the
 * response code and debug message that ServiceCallable read out of the service bundle. It then
 * passes the result to that callable's AcknowledgePurchaseResponseListener.
 */
package billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class ResponseTask implements Runnable {

    public final ServiceCallable listener;
    public final int responseCode;
    public final String debugMessage;

    public ResponseTask(ServiceCallable listener, int responseCode, String debugMessage) {
        this.listener = listener;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        AcknowledgePurchaseResponseListener callback = this.listener.listener;
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.responseCode = this.responseCode;
        builder.debugMessage = this.debugMessage;
        callback.onAcknowledgePurchaseResponse(builder.build());
    }
}
