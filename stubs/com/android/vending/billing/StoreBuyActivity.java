// Stand-in for the Play Store's buy screen (the BUY_INTENT of StoreBillingService). The user cancels it,
// unless a test called StoreBillingService.approveNextBuy(): then the buy completes with the new purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreBuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        String purchase = StoreBillingService.completeBuy(getIntent().getStringExtra("packageName"), getIntent().getStringExtra("sku"));
        if (purchase != null) {
            data.putExtra("RESPONSE_CODE", 0);
            data.putExtra("INAPP_PURCHASE_DATA", purchase);
            // The Play Store returns a signature of the purchase data, but this screen always
            // returns an empty one.
            data.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, data);
        } else {
            data.putExtra("RESPONSE_CODE", 1);
            data.putExtra("DEBUG_MESSAGE", "The user cancelled the purchase.");
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
