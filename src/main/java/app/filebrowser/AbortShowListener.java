/*
 * Runs after the operation dialog is shown and replaces its negative button's click handler with
 * AbortClickListener, so pressing Abort sets the flag instead of closing the dialog.
 */
package app.filebrowser;

import android.content.DialogInterface;
import android.widget.Button;

public class AbortShowListener implements DialogInterface.OnShowListener {
    public final OperationDialog outer;
    public final TransferState state;

    public AbortShowListener(OperationDialog outer, TransferState state) {
        this.outer = outer;
        this.state = state;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // (A) do not let click closed the dialog
        Button negativeButton = outer.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new AbortClickListener(this));
    }

}
