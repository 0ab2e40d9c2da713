package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

/**
 * Sets the positive button's handler once the dialog is shown. Input is checked first, and only a
 * valid setting dismisses the dialog.
 */
public final class ApplySettingsOnShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final SeekBar threadsBar;
    public final Context context;
    public final SeekBar chunksBar;

    public ApplySettingsOnShowListener(AlertDialog paramAlertDialog, SeekBar paramSeekBar,
                                       Context paramContext, SeekBar paramSeekBar2) {
        dialog = paramAlertDialog;
        threadsBar = paramSeekBar;
        context = paramContext;
        chunksBar = paramSeekBar2;
    }

    @Override
    public void onShow(DialogInterface paramDialogInterface) {
        AlertDialog dialog = this.dialog;
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int progress = threadsBar.getProgress();
                // Zero threads is rejected. The error path returns without dismissing.
                if (progress < 1) {
                    String title = "Error";
                    String msg = "Set the no. of threads greater than 0";
                    FileUtils.showMessage(context, title, msg);
                    return;
                }
                paramDialogInterface.dismiss();
                // An unselected pending range is dropped when settings are applied.
                SlowSpeedSetting setting = FileUtils.slowSpeedSetting;
                if ((setting != null) && !FileUtils.slowSpeedSetting.selected)
                    FileUtils.slowSpeedSetting = null;

                int chunkSize = chunksBar.getProgress();
                // Both bar values are stored as raw progress under these keys.
                FileUtils.intPref(context, "sp_slow_speed_threads", progress);
                FileUtils.intPref(context, "sp_slow_speed_chunks", chunkSize);
                String title2 = "\u2714 SETTINGS APPLIED";
                String msg2 = "Start a fresh new download for it to take effect completely.";
                FileUtils.showMessage(context, title2, msg2);
            }
        };

        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(listener);
    }
}
