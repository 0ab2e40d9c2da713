/*
 * Click handler that dismisses its dialog first and then calls PurchaseHandler.startBilling with
 * "purchase_new", the activity and two nulls.
 */
package app.ads;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elbedex.facebook.MainActivity;

public final class PurchaseDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public PurchaseDialogListener(AlertDialog dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    public void onClick(View v) {
        dialog.dismiss();
        PurchaseHandler.startBilling(activity, "purchase_new", null, null);
    }
}
