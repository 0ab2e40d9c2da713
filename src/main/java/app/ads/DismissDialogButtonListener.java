/*
 * Dismisses the dialog on any button click; SettingsAdapter uses it for a Cancel button.
 */
package app.ads;

import android.content.DialogInterface;

public final class DismissDialogButtonListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
