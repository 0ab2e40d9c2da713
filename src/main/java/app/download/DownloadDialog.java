/*
 * Shows a confirmation dialog for a download, or an error message when the URL or file name is
 * missing. Without a given name, the URL's last path segment is used. The dialog shows the name
 * and URL in editable fields, plus the download folder. The confirm and cancel buttons get
 * SaveClickListener and DismissClickListener, each given this object and the dialog. A
 * DialogShowListener receives the save-location view. extraUrl, fromUrl and progressBar are kept
 * on the object, and progressBar is read back through getProgressBar.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhDiaS;

public class DownloadDialog {

    public Context context;
    public String extraUrl;
    public String fromUrl;
    public ProgressBar progressBar;
    public boolean ready;

    public DownloadDialog(Context context, String fileName, Uri url, String extraUrl, String fromUrl){
        this.context = context;
        this.extraUrl = extraUrl;
        this.fromUrl = fromUrl;

        String error = null;

        if(url != null){
            if(fileName == null) fileName = url.getLastPathSegment();

            if(fileName != null){
                View layout = LayoutInflater.from(this.context).inflate(R.layout.dlrokh_dl_dia_s, null);
                progressBar = layout.findViewById(R.id.fxdl_dl_dia_loading);
                EditText fileNameEditText = layout.findViewById(R.id.fxdl_dl_dia_name);
                EditText urlEditText = layout.findViewById(R.id.fxdl_dl_dia_url);
                fileNameEditText.setText(fileName);
                urlEditText.setText(url.toString());

                TextView saveLocTextView = layout.findViewById(R.id.fxdl_dl_dia_save_loc);
                saveLocTextView.setText("Save to: " + DownloadManager.downloadDir);

                // dialog builder with the custom layout as its view
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setView(layout);
                AlertDialog dialog = builder.create();

                View okButton = layout.findViewById(R.id.fxdl_dl_dia_confirm);
                View cancelButton = layout.findViewById(R.id.fxdl_dl_dia_cancel);

                okButton.setOnClickListener(new SaveClickListener(this, dialog, fileNameEditText, urlEditText));
                cancelButton.setOnClickListener(new DismissClickListener(this, dialog));

                // Touching outside the dialog does not close it.
                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnShowListener(new DialogShowListener(this, saveLocTextView));

                dialog.show();

                // Returning here skips the error message below, which runs only when url or
                // fileName was null.
                return;
            } else error = "Invalid file name detected";
        } else error = "Invalid URL detected.";

        DlrokhDiaS.showMessage(this.context,"Error",error);
    }

    /**
     * Copies the given flag into ready unchanged and returns it, so the call can be used inline in
     * a condition.
     */
    public static boolean setReady(DownloadDialog dialog, boolean cancelled) {
        dialog.ready = cancelled;
        return cancelled;
    }

    public static ProgressBar getProgressBar(DownloadDialog downloadDialog){
        return downloadDialog.progressBar;
    }
}
