/*
 * Moves the FileUtils.loadSaved call for one dialog off the main thread. Code that checks
 * dialog.ready sees true only after that call has returned, and at that point the loading bar is
 * hidden as well.
 */
package app.download;

import android.os.AsyncTask;
import android.view.View;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhdl.DlrokhDiaS;

/**
 * Loads saved downloads off the main thread, then marks the dialog ready and hides its loading
 * bar.
 */
public final class LoadSavedDownloadsTask extends AsyncTask<Void, Void, Void> {

    public final DlrokhDiaS dialog;

    public LoadSavedDownloadsTask(DlrokhDiaS dialog) {
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground(Void... voids) {
        FileUtils.loadSaved(dialog);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // onPostExecute runs on the main thread, so the flag and the view change happen there.
        dialog.ready = true;
        dialog.loadingBar.setVisibility(View.GONE);
    }
}
