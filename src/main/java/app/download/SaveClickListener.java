/*
 * Save button handler for the download dialog: it closes the dialog, then either reports that
 * loading is still under way or checks the typed name and url, adds a file extension taken from
 * the url when the name lacks one, and passes the result to DownloadManager.enqueue.
 */
package app.download;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import app.ads.FileUtils;
import com.elbedex.facebook.rokhdl.DlrokhDiaS;

public class SaveClickListener implements View.OnClickListener {
	public final DownloadDialog dialogState;
	public final AlertDialog dialog;
	public final EditText nameInput;
	public final EditText urlInput;
	public SaveClickListener(final DownloadDialog dialog, final AlertDialog dialog2, final EditText nameInput, final EditText urlInput) {
		this.dialogState = dialog;
		this.dialog = dialog2;
		this.nameInput = nameInput;
		this.urlInput = urlInput;
	}
	
	@Override
	public void onClick(final View view) {
        // The dialog is dismissed first, so it closes even when the click only shows a message.
        this.dialog.dismiss();
        final DownloadDialog downloadDialog = this.dialogState;
        final EditText editText = this.nameInput;
        final EditText editText2 = this.urlInput;
        // ready becomes true only once InitTask finishes or tasks already exist; until then
        // nothing is started.
        if (!downloadDialog.ready) {
            FileUtils.showMessage(downloadDialog.context, "Message", "Loading...\n\nPlease wait for a second or more...");
        }
        else {
            String name = editText.getText().toString().trim();
            String url = editText2.getText().toString().trim();
            // Both fields are trimmed first, so input made only of spaces counts as empty and
            // gives the error message.
            if (!name.equals("") && !url.equals("")) {
                // Example: name "clip" with url ".../video.mp4" has no dot, so ".mp4" from the
                // last path segment is added to give "clip.mp4"; "notes.txt" is kept as typed.
                int dotIndex = name.lastIndexOf(".");
                // Without a usable extension in the name, take the one from the url
                if (dotIndex == -1 || name.substring(dotIndex).length() < 2) {
                    String lastPathSegment = Uri.parse(url).getLastPathSegment();
                    if (lastPathSegment != null) {
                        int segmentDotIndex = lastPathSegment.lastIndexOf(".");
                        // If the last path segment has no dot, the name is enqueued without an
                        // extension.
                        if (segmentDotIndex != -1) {
                            String extension = lastPathSegment.substring(segmentDotIndex);
                            if (!name.endsWith(extension)) {
                                name = name + extension;
                            }
                        }
                    }
                }
                // fromUrl and extraUrl come from the dialog state unchanged, not from the text
                // fields.
                DownloadManager.enqueue(downloadDialog.context, name, url, downloadDialog.fromUrl, downloadDialog.extraUrl);
            }
            else {
                DlrokhDiaS.showMessage(downloadDialog.context, "Error", "Invalid file name or url detected.");
            }
        }
    }
}
