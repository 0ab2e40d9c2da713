/*
 * Wires the picker's Confirm button to a PasteClickListener after the dialog is shown, passing the
 * mode string that decides the action. Setting the button's own listener keeps the dialog open
 * when an error is reported.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public class PasteShowListener implements DialogInterface.OnShowListener {
    public final StorageDialog storage;
    public final AlertDialog dialog;
    public final String mode;

    public PasteShowListener(StorageDialog storage, AlertDialog dialog, String mode) {
        this.storage = storage;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onShow(final DialogInterface dialog1) {
        Button btn = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(new PasteClickListener(this, dialog1));
    }


}
