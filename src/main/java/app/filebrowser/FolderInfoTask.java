/*
 * Builds a folder's info text with FileUtils.buildInfo on a background thread. Back on the main
 * thread, it hides the activity's progress bar and shows the text in a dialog titled Info.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import app.ads.FileUtils;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

// AsyncTask to fetch folder information in the background
public final class FolderInfoTask extends AsyncTask<Void, Void, String> {
    public final String path;
    public final FileListAdapter adapter;
    public final FileItem item;

    public FolderInfoTask(String path, FileListAdapter adapter, FileItem item) {
        this.path = path;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public String doInBackground(Void... voids) {
        return FileUtils.buildInfo(path, adapter, item);
    }

    @Override
    public void onPostExecute(String content) {
        super.onPostExecute(content);
        FilerokhFolderActivityS activity = adapter.activity;
        // Skips the UI work if the activity was destroyed while the text was being built.
        if (!activity.destroyed) {
            activity.loadProgress.setVisibility(View.GONE);
            FileUtils.showInfoDialog(adapter.activity, "Info", content);
        }
    }
}
