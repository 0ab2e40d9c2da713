/*
 * Acknowledges a purchase through the billing service and sends the outcome back through the
 * client. call invokes acknowledgePurchase on client.service with the package name, purchase token
 * and extra params. If that throws, it posts an AcknowledgeErrorTask; otherwise it posts a
 * ResponseTask with the response code and debug message taken from the bundle. The listener is
 * only ever called from those posted tasks.
 */
package billing;

import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.util.BillingHelper;

import java.util.concurrent.Callable;

public class ServiceCallable implements Callable<Void> {
    public final AcknowledgePurchaseParams request;
    public final AcknowledgePurchaseResponseListener listener;
    public final BillingClientImpl client;

    public ServiceCallable(BillingClientImpl client, AcknowledgePurchaseParams request, AcknowledgePurchaseResponseListener listener) {
        this.client = client;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public Void call() {
        Bundle bundle;
        try {
            // Any exception here, including one thrown while building the extra params, is caught
            // below and reported to the listener as SERVICE_DISCONNECTED.
            bundle = this.client.service.acknowledgePurchase(9, this.client.context.getPackageName(), this.request.getPurchaseToken(), BillingHelper.constructExtraParamsForAcknowledgePurchase(this.request, this.client.clientVersion));
        } catch (Exception ex) {
            this.client.post(new AcknowledgeErrorTask(this, ex));
            // Returning early keeps the bundle, which is unassigned on this path, from being read.
            return null;
        }

        int responseCode = BillingHelper.getResponseCodeFromBundle(bundle, "BillingClient");
        String debugMessage = BillingHelper.getDebugMessageFromBundle(bundle, "BillingClient");
        this.client.post(new ResponseTask(this, responseCode, debugMessage));
        return null;
    }
}
