/*
 * Gathers details of the activity's media file on a worker thread and shows them in an info
 * dialog. The constructor reads the player duration, doInBackground builds Key=Value entries
 * joined by <|>, and onPostExecute hides the progress bar and passes the text to
 * FileUtils.showInfoDialog.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityExoS;

import java.io.File;

// for videos and audio
public final class FileInfoTask extends AsyncTask {

    public final FilerokhFolderActivityExoS activity;
    // read on the UI thread: the player must not be called from the worker
    public final long duration;

    public FileInfoTask(FilerokhFolderActivityExoS activity) {
        this.activity = activity;
        // The task has to be created on the UI thread for this read to happen there.
        this.duration = activity.player.getDuration();
    }

    @Override
    public Object doInBackground(Object[] voids) {

        File f = activity.mediaFile;
        String type = activity.mimeType;
        String msg = "File=" + f.getName();
        // duration
        msg = FileUtils.appendMediaInfo(msg, FileUtils.formatDuration(duration),
            f, type.startsWith("video"));
        // mime
        msg += "<|>Type=" + type;
        // size
        msg += "<|>Size=" + Formatter.formatFileSize(activity, f.length());
        // last modified
        msg += "<|>Added=" + FileUtils.formatDate(f.lastModified());
        // storage
        msg += "<|>Storage=" + f.getParent();
        return msg;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        String msg = (String) o;
        // player
        activity.progressBar.setVisibility(View.GONE);
        FileUtils.showInfoDialog(activity, "Info", msg);
    }
}
