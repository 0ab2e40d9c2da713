package billing;

import app.ads.PurchaseManager;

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
        AcknowledgeListener callback = this.listener.listener;
        ResponseResult.Builder builder = ResponseResult.newBuilder();
        builder.responseCode = this.responseCode;
        builder.debugMessage = this.debugMessage;
        ((PurchaseManager.AcknowledgeCallback) callback).onAcknowledgeResult(builder.build());
    }
}
