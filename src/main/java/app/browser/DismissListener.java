/*
 * Dialog button listener that only dismisses the dialog it was clicked on.
 */
package app.browser;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
