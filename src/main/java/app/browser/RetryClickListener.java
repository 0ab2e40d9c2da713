package app.browser;

import android.content.DialogInterface;

import com.elbedex.facebook.rokhwv.WvrokhActivityS;

/**
 * Dialog button that calls loadAds on the activity again; it does not dismiss the dialog itself.
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {

    public final WvrokhActivityS activity;

    public RetryClickListener(WvrokhActivityS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadAds();
    }
}
