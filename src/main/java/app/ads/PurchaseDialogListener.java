package app.ads;

import android.view.View;

import com.elbedex.facebook.MainActivity;

/**
 * Closes the offer dialog before starting the "purchase_new" billing flow.
 */
public final class PurchaseDialogListener implements View.OnClickListener {
    public final b.b.k.k dialog;
    public final MainActivity activity;
    public PurchaseDialogListener(b.b.k.k dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    /**
     * The dialog is dismissed first so it does not remain over the billing screen.
     */
    public void onClick(View v) {
        dialog.dismiss();
        BillingHelper.startBilling(activity, "purchase_new", null, null);
    }
}
