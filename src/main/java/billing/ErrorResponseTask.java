/*
 * Runnable that answers a SKU details listener with SERVICE_TIMEOUT and a null list. The
 * BillingClientImpl passed to the constructor is not stored, so only the callback is kept.
 */
package billing;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.SkuDetailsResponseListener;

public class ErrorResponseTask implements Runnable {

    public final SkuDetailsResponseListener callback;

    public ErrorResponseTask(BillingClientImpl billingClient, SkuDetailsResponseListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.onSkuDetailsResponse(BillingResults.SERVICE_TIMEOUT, null);
    }
}
