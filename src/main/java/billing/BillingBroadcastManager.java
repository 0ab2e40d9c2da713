/*
 * Wraps a broadcast receiver that turns incoming intents into purchase updates: each intent is
 * parsed into a BillingResult and a purchase list, and both go to the PurchasesUpdatedListener
 * given at construction. The receiver's registered flag gates unregister, so
 * context.unregisterReceiver is called only while the flag is true, and the flag is cleared
 * afterward.
 */
package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.util.BillingHelper;

import java.util.List;

public class BillingBroadcastManager {

    public final Context context;
    public final BillingReceiver receiver;

    public class BillingReceiver extends BroadcastReceiver {
        public final PurchasesUpdatedListener listener;
        /**
         * Only read and cleared in this class; code that registers the receiver must set it to
         * true, or unregister will only log a warning.
         */
        public boolean registered;

        public BillingReceiver(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BillingResult result = BillingHelper.getBillingResultFromIntent(intent, "BillingBroadcastManager");
            List<Purchase> purchases = BillingHelper.extractPurchases(intent.getExtras());
            this.listener.onPurchasesUpdated(result, purchases);
        }
    }

    public PurchasesUpdatedListener getListener() {
        return this.receiver.listener;
    }

    public static BillingReceiver getReceiver(BillingBroadcastManager manager) {
        return manager.receiver;
    }

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.receiver = new BillingReceiver(listener);
    }

    public void unregister() {
        BillingReceiver billingReceiver = this.receiver;
        Context context = this.context;
        if (billingReceiver.registered) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, which the flag check avoids.
            context.unregisterReceiver(getReceiver(this));
            this.receiver.registered = false;
            return;
        }
        BillingHelper.logWarn("BillingBroadcastManager", "Receiver is not registered.");
    }
}
