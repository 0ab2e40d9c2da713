/*
 * A dialog-style activity that offers to download the link given as its Intent data. onCreate
 * fills the name and URL fields and resolves the save folder. If DownloadManager.tasks is not yet
 * loaded, it starts LoadSavedDownloadsTask and ready stays false for now. confirm enqueues only
 * once ready is true. The static helpers showMessage and confirmDelete also serve the downloads
 * screen, and confirmDelete carries out deletions through DlrokhActivityS.
 */
package com.elbedex.facebook.rokhdl;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.download.CancelDialogListener;
import app.download.DownloadAdapter;
import app.download.LoadSavedDownloadsTask;
import app.download.DownloadManager;

import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;

import java.util.ArrayList;

/**
 * "Download this file?" for a link the browser could not show, shown as a dialog: the link comes
 * as the Intent data. Confirming waits until the saved downloads are loaded (ready).
 */
public class DlrokhDiaS extends AppCompatActivity {

    /**
     * Set at once when tasks was already loaded; confirm refuses to enqueue while it is false.
     */
    public boolean ready;
    public ProgressBar loadingBar;
    public EditText nameInput;
    public EditText urlInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Download");
        setFinishOnTouchOutside(false);
        Uri url = getIntent().getData();
        String fileName = url != null ? url.getLastPathSegment() : null;
        // A link without a last path segment is refused too. The form is never set up, so
        // showMessage closes the screen when its dialog is dismissed.
        if (url == null || fileName == null) {
            showMessage(this, "Error", url == null ? "Invalid URL detected." : "Invalid file name detected");
            return;
        }
        setContentView(R.layout.dlrokh_dl_dia_s);
        loadingBar = findViewById(R.id.fxdl_dl_dia_loading);
        nameInput = findViewById(R.id.fxdl_dl_dia_name);
        urlInput = findViewById(R.id.fxdl_dl_dia_url);
        nameInput.setText(fileName);
        urlInput.setText(url.toString());
        // Sets the shared DownloadManager folder as well as filling the label below.
        DownloadManager.downloadDir = MainActivity.getSaveFolder(this);
        ((TextView) findViewById(R.id.fxdl_dl_dia_save_loc)).setText("Save to: " + DownloadManager.downloadDir);
        findViewById(R.id.fxdl_dl_dia_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(R.id.fxdl_dl_dia_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (DownloadManager.tasks == null) {
            loadingBar.setVisibility(View.VISIBLE);
            // Runs on the thread pool executor rather than the default serial one, so it does not
            // wait behind other AsyncTasks.
            new LoadSavedDownloadsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ready = true;
        }
    }

    /** As SaveClickListener: a name without a usable extension takes the one of the link. */
    public void confirm() {
        if (!ready) {
            showMessage(this, "Message", "Loading...\n\nPlease wait for a second or more...");
            return;
        }
        String name = nameInput.getText().toString().trim();
        String url = urlInput.getText().toString().trim();
        if (name.equals("") || url.equals("")) {
            showMessage(this, "Error", "Invalid file name or url detected.");
            return;
        }
        // A name counts as having an extension when it has a dot followed by at least one
        // character. Example: a name "clip" with a link ending "/v/abc.mp4" becomes "clip.mp4".
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex == -1 || name.substring(dotIndex).length() < 2) {
            String lastPathSegment = Uri.parse(url).getLastPathSegment();
            // The extension runs from the last dot of the link's last segment, dot included. It is
            // added only if the name does not already end with it.
            if (lastPathSegment != null && lastPathSegment.lastIndexOf(".") != -1) {
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (!name.endsWith(extension)) {
                    name = name + extension;
                }
            }
        }
        // The screen closes right after enqueueing.
        DownloadManager.enqueue(this, name, url, null, null);
        finish();
    }

    /**
     * A message with an OK button. Shown over a DlrokhDiaS that has no form (a bad link), the
     * screen closes with it.
     */
    public static void showMessage(final Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).create();
        // nameInput is null only when onCreate returned before setting up the form, that is, when
        // the link was bad.
        if (context instanceof DlrokhDiaS && ((DlrokhDiaS) context).nameInput == null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    ((DlrokhDiaS) context).finish();
                }
            });
        }
        dialog.show();
    }

    /**
     * Asks before deleting the download of the row at position (positions null), or those of the
     * selected rows (positions given), with their files.
     */
    public static void confirmDelete(final DownloadAdapter adapter, int position, final ArrayList<Integer> positions) {
        // Uses the adapter's activity, so the adapter must belong to a DlrokhActivityS.
        final DlrokhActivityS activity = adapter.activity;
        String message;
        final long id;
        // Single-row mode captures the id now because positions may change before the user
        // answers. Bulk mode keeps the position list as given.
        if (positions == null) {
            id = adapter.getItem(position).id;
            message = "Delete \"" + adapter.getItem(position).fileName + "\" and its file?";
        } else {
            id = -1L;
            message = "Delete " + positions.size() + " download(s) and their files?";
        }
        new AlertDialog.Builder(activity).setTitle("Delete").setMessage(message)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positions != null) {
                            activity.deleteSelected(positions);
                            return;
                        }
                        // The rows may have moved while the question was open.
                        int current = activity.positionOf(id);
                        // The download is cancelled by id whether or not its row is still listed;
                        // the row is removed only if it was found.
                        DownloadAdapter.cancelDownload(activity, id, true);
                        if (current != -1) {
                            adapter.updateItems(null, current, null);
                            adapter.notifyItemRemoved(current);
                        }
                        activity.showEmptyNotice();
                    }
                })
                .setNegativeButton("Cancel", new CancelDialogListener()).show();
    }
}
