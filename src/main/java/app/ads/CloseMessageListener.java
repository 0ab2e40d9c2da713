/*
 * Handles the negative button of the message dialog built by FileUtils.showResponse: it closes the
 * dialog and, for a purpose 1 message, also exits the app.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;

import com.elbedex.facebook.MainActivity;

/**
 * Always dismisses. When info.id is 1 it also exits the app, and the cast then requires context to
 * be a MainActivity.
 */
public final class CloseMessageListener implements DialogInterface.OnClickListener {

    public final AppState.DialogData info;
    public final Context context;

    public CloseMessageListener(AppState.DialogData info, Context context) {
        this.info = info;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
        // A purpose 1 dialog is also not cancelable (see showResponse), so this button is one of
        // the only ways to leave it, and leaving it exits.
        if (info.purpose == 1)
            ((MainActivity) context).exitApp();
    }
}
