package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

import billing.util.BillingUtils;

public class ServiceCallable implements Callable<Void> {
    public final AcknowledgeParams request;
    public final AcknowledgeListener listener;
    public final BillingClientCore client;

    public ServiceCallable(BillingClientCore client, AcknowledgeParams request, AcknowledgeListener listener) {
        this.client = client;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public Void call() {
        Bundle bundle;
        try {
            bundle = this.client.service.acknowledgePurchase(9, this.client.context.getPackageName(), this.request.getToken(), BillingUtils.buildExtraParams(this.request, this.client.clientVersion));
        } catch (Exception ex) {
            this.client.post(new AcknowledgeErrorTask(this, ex));
            return null;
        }

        int responseCode = BillingUtils.getResponseCode(bundle, "BillingClient");
        String debugMessage = BillingUtils.getDebugMessage(bundle, "BillingClient");
        this.client.post(new ResponseTask(this, responseCode, debugMessage));
        return null;
    }
}
