/*
 * Calls FileUtils.loadSaved on a background thread, then on the main thread marks the dialog ready
 * for saving and hides its progress bar.
 */
package app.download;

import android.os.AsyncTask;

import app.ads.FileUtils;

public final class InitTask extends AsyncTask {
	public final DownloadDialog dialogState;
	
    @Override
    public Object doInBackground(Object[] params) {
        FileUtils.loadSaved(this.dialogState.context);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute((Void)result);
        dialogState.ready = true;
        // 8 is View.GONE, so the bar also stops taking layout space.
        dialogState.progressBar.setVisibility(8);
    }
    
    public InitTask(DownloadDialog dialogState) {
		super();
		this.dialogState = dialogState;
	}
}
