/*
 * Dialog click handler that closes the dialog for any button and does nothing else.
 */
package app.ads;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface anInterface, int n) {
        anInterface.dismiss();
    }
}
