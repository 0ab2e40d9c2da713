/*
 * Button handler that closes the given dialog and then starts billing for "purchase_new" through
 * PurchaseHandler, passing the MainActivity and two null arguments.
 */
package app.ads;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elbedex.facebook.MainActivity;

public final class PurchaseAltDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public PurchaseAltDialogListener(AlertDialog dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    public void onClick(View v) {
        dialog.dismiss();
        PurchaseHandler.startBilling(activity, "purchase_new", null, null);
    }
}
