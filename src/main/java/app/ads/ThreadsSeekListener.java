/*
 * Updates the thread count label as the seek bar moves. It pushes the bar back to 0, or to the
 * value it had when the touch began.
 */
package app.ads;

import android.widget.SeekBar;
import android.widget.TextView;

public final class ThreadsSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final TextView threadsLabel;
    public final SeekBar threadsBar;
    public int lastProgress;

    public ThreadsSeekListener(TextView threadsLabel, SeekBar threadsBar) {
        this.threadsLabel = threadsLabel;
        this.threadsBar = threadsBar;
        lastProgress = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        threadsLabel.setText("No. of threads: " + progress);
        // setProgress calls this method again with the new value. For example, with lastProgress 3
        // and a drag to 5, the bar returns to 3, and that second call stops at the equality check.
        if (progress < 2) {
            threadsBar.setProgress(0);
        } else {
            if (lastProgress == threadsBar.getProgress()) {
                return;
            }
            threadsBar.setProgress(lastProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar) {
        lastProgress = threadsBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
