package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import billing.util.BillingUtils;

public class BillingBroadcastManager {

    public final Context context;
    public final BillingReceiver receiver;

    public class BillingReceiver extends BroadcastReceiver {
        public final PurchasesListener listener;
        public boolean registered;

        public BillingReceiver(PurchasesListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ResponseResult result = BillingUtils.getResultFromIntent(intent, "BillingBroadcastManager");
            List<PurchaseItem> purchases = BillingUtils.extractPurchases(intent.getExtras());
            this.listener.onPurchasesResult(result, purchases);
        }
    }

    public PurchasesListener getListener() {
        return this.receiver.listener;
    }

    public static BillingReceiver getReceiver(BillingBroadcastManager manager) {
        return manager.receiver;
    }

    public BillingBroadcastManager(Context context, PurchasesListener listener) {
        this.context = context;
        this.receiver = new BillingReceiver(listener);
    }

    public void unregister() {
        BillingReceiver billingReceiver = this.receiver;
        Context context = this.context;
        if (billingReceiver.registered) {
            context.unregisterReceiver(getReceiver(this));
            this.receiver.registered = false;
            return;
        }
        BillingUtils.logWarn("BillingBroadcastManager", "Receiver is not registered.");
    }
}
