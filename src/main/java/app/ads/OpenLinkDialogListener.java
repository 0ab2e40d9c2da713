/*
 * Handles a button on an informational dialog. It dismisses the dialog and opens info.url in a
 * viewing app when a URL is set. When info.purpose is 1, it also exits the app.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elbedex.facebook.MainActivity;

public final class OpenLinkDialogListener implements DialogInterface.OnClickListener {

    public final AppState.DialogData info;
    public final Context context;

    public OpenLinkDialogListener(AppState.DialogData info, Context context) {
        this.info = info;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
        if (info.url != null) {
            String url = info.url;
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
        // This check runs after the link is launched, so a purpose of 1 opens the URL and then
        // exits. The cast needs context to be a MainActivity.
        if (info.purpose == 1)
            ((MainActivity) context).exitApp();
    }
}
