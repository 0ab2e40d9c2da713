/*
 * Drives the ad countdown from a java.util.Timer: each run posts one ApCountdownTick to the
 * activity, carrying the manager, timer, dialog and text view that the tick uses.
 */
package app.ads;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer tasks run off the UI thread, so each tick is posted to the activity before it touches the
 * dialog or text.
 */
public class ApCountdownTask extends TimerTask {
    public final ApAdManager adManager;
    public final Activity activity;
    public final Timer timer;

    public final AlertDialog dialog;
    public final TextView textView;
    /**
     * Decremented before being checked or displayed; 4 gives the texts 3, 2, 1 and then the ad.
     */
    public int remainingSeconds = 4;

    public ApCountdownTask(ApAdManager adManager, Activity activity, Timer timer, AlertDialog dialog, TextView textView) {
        this.adManager = adManager;
        this.activity = activity;
        this.timer = timer;

        this.dialog = dialog;
        this.textView = textView;
    }
    public void run() {
        // Each run posts a new ApCountdownTick, but all of them share this task, so the count
        // lives here and not in the tick.
        activity.runOnUiThread(new ApCountdownTick(this));
    }
}
