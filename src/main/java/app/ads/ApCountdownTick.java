/*
 * The UI-thread step of the ad countdown: it lowers the count held by its ApCountdownTask and
 * either rewrites the dialog text or ends the countdown by showing the manager's stored ad.
 */
package app.ads;

public class ApCountdownTick implements Runnable {
    public final ApCountdownTask task;
    public ApCountdownTick(ApCountdownTask task) {
        this.task = task;
    }
    /**
     * remainingSeconds starts at 4, so the text reads 3, 2, 1. The fourth tick stops the timer,
     * closes the dialog and shows the ad.
     */
    public void run() {
        if (--task.remainingSeconds < 1) {
            // Cancelling first stops any later tick, so the ad is shown only once even though
            // ticks keep coming every second.
            task.timer.cancel();
            task.dialog.dismiss();
            // preparedAd is cleared only after show, so it must still be set here.
            task.adManager.preparedAd.show();
            task.adManager.preparedAd = null;
        }
        else {
            task.textView.setText(new StringBuilder("Showing fullscreen ads in ").append(task.remainingSeconds).append("...").toString());
        }
    }

}
