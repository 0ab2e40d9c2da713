/*
 * A dialog button listener that forwards every press to the activity it was built with, whatever
 * the which value is.
 */
package app.browser;

import android.content.DialogInterface;

import com.elbedex.facebook.rokhwv.WvrokhActivityS;

/**
 * Yes button of the close dialog: closeBrowser on the activity closes the browser window.
 */
public final class CloseBrowserClickListener implements DialogInterface.OnClickListener {

    public final WvrokhActivityS activity;

    public CloseBrowserClickListener(WvrokhActivityS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any button this is attached to closes the browser.
        activity.closeBrowser();
    }
}
