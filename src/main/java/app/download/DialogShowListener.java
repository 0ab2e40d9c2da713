/*
 * When the download dialog appears, this refreshes the shared download folder, shows it in the
 * path label and lets the dialog accept saves. If the shared task list is still null, the progress
 * bar is made visible (0 is View.VISIBLE) and an InitTask loads saved state, setting ready when
 * done; otherwise ready is set at once.
 */
package app.download;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.elbedex.facebook.MainActivity;

public class DialogShowListener implements DialogInterface.OnShowListener {
	public final DownloadDialog dialogState;
	public final TextView pathView;
	public DialogShowListener(final DownloadDialog dialogState, final TextView pathView) {
		this.dialogState = dialogState;
		this.pathView = pathView;
	}

	@Override
	public void onShow(final DialogInterface dialog) {
		DownloadManager.downloadDir = MainActivity.getSaveFolder(this.dialogState.context);
		this.pathView.setText((CharSequence)new StringBuilder().append("Save to: ").append(DownloadManager.downloadDir).toString());
        if (DownloadManager.tasks == null) {
            this.dialogState.progressBar.setVisibility(0);
            // The thread pool executor lets this task run alongside other AsyncTasks rather than
            // queue behind them.
            new InitTask(this.dialogState).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        else {
            this.dialogState.ready = true;
        }
	}

}
