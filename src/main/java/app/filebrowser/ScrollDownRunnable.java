/*
 * Scrolls the horizontal path bar fully to the right, so the deepest segment shows; it is meant to
 * run after layout.
 */
package app.filebrowser;

import android.widget.HorizontalScrollView;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public final class ScrollDownRunnable implements Runnable {

    public final FilerokhFolderActivityS activity;

    public ScrollDownRunnable(FilerokhFolderActivityS activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pathView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }
}
