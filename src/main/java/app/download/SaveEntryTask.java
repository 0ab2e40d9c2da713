/*
 * Resets a download entry and sends it off again. In the background it calls
 * FileUtils.deleteDownloadFiles for the entry's id, then DownloadUtils.prepareEntry. Only after
 * both have run does onPostExecute pass the entry to DownloadManager.dispatch on the main thread.
 */
package app.download;

import android.os.AsyncTask;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhdl.DlrokhActivityS;

public final class SaveEntryTask extends AsyncTask<Void, Void, Void> {

    public final DownloadInfo entry;
    public final DlrokhActivityS activity;

    public SaveEntryTask(DownloadInfo entry, DlrokhActivityS activity) {
        this.entry = entry;
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... voids) {
        FileUtils.deleteDownloadFiles(entry.downloadId, null);
        DownloadUtils.prepareEntry(activity, entry);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        DownloadManager.dispatch(activity, entry, false);
    }
}
