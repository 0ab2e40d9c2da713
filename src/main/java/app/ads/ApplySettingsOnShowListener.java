/*
 * Validates and saves the download thread count and chunk size from a dialog's two seek bars.
 * onShow replaces the positive button's click handler after the dialog is shown. A thread count
 * below 1 shows an error and leaves the dialog open. A valid count dismisses the dialog and writes
 * both values to preferences.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

public final class ApplySettingsOnShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final SeekBar threadsBar;
    public final Context context;
    public final SeekBar chunksBar;

    public ApplySettingsOnShowListener(AlertDialog dialog, SeekBar threadsBar,
                                       Context context, SeekBar chunksBar) {
        this.dialog = dialog;
        this.threadsBar = threadsBar;
        this.context = context;
        this.chunksBar = chunksBar;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // getButton only returns a button once the dialog is shown. Setting the listener here,
        // rather than through the builder, stops the button from dismissing the dialog on its own.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int progress = threadsBar.getProgress();
                if (progress < 1) {
                    FileUtils.showMessage(context, "Error", "Set the no. of threads greater than 0");
                    return;
                }
                dialogInterface.dismiss();
                // An unselected slow-speed setting is dropped when settings are applied.
                if ((FileUtils.slowSpeedSetting != null) && !FileUtils.slowSpeedSetting.selected)
                    FileUtils.slowSpeedSetting = null;

                int chunkSize = chunksBar.getProgress();
                // Both values are saved only after the thread check passes, so a rejected click
                // writes nothing.
                FileUtils.intPref(context, "sp_slow_speed_threads", progress);
                FileUtils.intPref(context, "sp_slow_speed_chunks", chunkSize);
                FileUtils.showMessage(context, "\u2714 SETTINGS APPLIED", "Start a fresh new download for it to take effect completely.");
            }
        });
    }
}
