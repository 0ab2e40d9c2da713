// Stand-in for Google Play Billing Library 2.x: com.android.billingclient.api.ProxyBillingActivity. It starts the
// store's buy screen (the BUY_INTENT) for a result and hands that result to the client's result receiver.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.billingclient.util.BillingHelper;

public class ProxyBillingActivity extends Activity {

    static final String TAG = "ProxyBillingActivity";
    static final int REQUEST_CODE_LAUNCH_ACTIVITY = 100;

    private ResultReceiver purchasesUpdatedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            BillingHelper.logVerbose(TAG, "Launching Play Store billing flow");
            purchasesUpdatedReceiver = getIntent().getParcelableExtra("result_receiver");
            PendingIntent pendingIntent = getIntent().getParcelableExtra("BUY_INTENT");
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_LAUNCH_ACTIVITY, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                BillingHelper.logWarn(TAG, "Got exception while trying to start a purchase flow: " + e);
                purchasesUpdatedReceiver.send(BillingClient.BillingResponseCode.ERROR, null);
                finish();
            }
        } else {
            purchasesUpdatedReceiver = savedInstanceState.getParcelable("result_receiver");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("result_receiver", purchasesUpdatedReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LAUNCH_ACTIVITY) {
            int responseCode = BillingHelper.getBillingResultFromIntent(data, TAG).getResponseCode();
            if (resultCode != RESULT_OK || responseCode != BillingClient.BillingResponseCode.OK)
                BillingHelper.logWarn(TAG, "Activity finished with resultCode " + resultCode + " and billing's responseCode: " + responseCode);
            if (purchasesUpdatedReceiver != null)
                purchasesUpdatedReceiver.send(responseCode, data == null ? null : data.getExtras());
            else
                BillingHelper.logWarn(TAG, "Got null bundle!");
        }
        finish();
    }
}
