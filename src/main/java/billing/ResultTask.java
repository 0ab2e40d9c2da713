/*
 * Runnable that tells an acknowledge listener the request ended with SERVICE_TIMEOUT; the client
 * passed in is not stored.
 */
package billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;

public class ResultTask implements Runnable {

    public final AcknowledgePurchaseResponseListener listener;

    public ResultTask(BillingClientImpl client, AcknowledgePurchaseResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AcknowledgePurchaseResponseListener listener = this.listener;
        listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_TIMEOUT);
    }
}
