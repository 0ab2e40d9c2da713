/*
 * Cancels a batch of downloads by id on a background thread, then leaves the list's selection mode
 * on the UI thread. Each id is passed to DownloadAdapter.cancelDownload with false as the third
 * argument.
 */
package app.download;

import android.os.AsyncTask;

import com.elbedex.facebook.rokhdl.DlrokhActivityS;

import java.util.ArrayList;

public final class BulkDeleteTask extends AsyncTask {
    public final int count;
    public final ArrayList ids;
    public final DlrokhActivityS activity;
 
    @Override
    public Object doInBackground(Object[] params) {
        // Reads the first count entries of ids, so count must not exceed ids.size() or get throws.
        for(int i = 0; i < this.count; ++i) {
            // The elements of ids must be boxed Long values; any other type throws
            // ClassCastException here.
            long id = ((Long)this.ids.get(i)).longValue();
            DownloadAdapter.cancelDownload(activity, id, false);
        }
 
        return null;
    }
 
    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute((Void)result);
        // Runs on the UI thread only after every cancellation has finished, so selection mode ends
        // once.
        this.activity.adapter.exitSelectionMode();
    }
    
    public BulkDeleteTask(int dcount, ArrayList did, DlrokhActivityS dactivity) {
		super();
		this.count = dcount;
		this.ids = did;
		this.activity = dactivity;
	}
}
