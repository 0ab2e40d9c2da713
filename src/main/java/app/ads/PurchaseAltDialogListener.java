package app.ads;

import android.view.View;

import com.elbedex.facebook.MainActivity;

/**
 * Behaves the same as PurchaseDialogListener: dismiss, then start the "purchase_new" billing flow.
 */
public final class PurchaseAltDialogListener implements View.OnClickListener {
    public final b.b.k.k dialog;
    public final MainActivity activity;
    public PurchaseAltDialogListener(b.b.k.k dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    /**
     * The dialog is dismissed before the billing flow starts.
     */
    public void onClick(View v) {
        dialog.dismiss();
        BillingHelper.startBilling(activity, "purchase_new", null, null);
    }
}
