package billing;

import app.ads.PurchaseManager;

public class ResultTask implements Runnable {

    public final AcknowledgeListener listener;

    public ResultTask(BillingClientCore client, AcknowledgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AcknowledgeListener listener = this.listener;
        ((PurchaseManager.AcknowledgeCallback) listener).onAcknowledgeResult(ResponseResults.NO_RESPONSE);
    }
}
