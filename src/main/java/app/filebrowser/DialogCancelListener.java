/*
 * Dismisses its dialog by cancelling it, for dialog buttons such as Cancel.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface d, int which) {
        d.cancel();
    }
}
