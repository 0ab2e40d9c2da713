/*
 * Click handler that only dismisses the given AlertDialog, closing the download dialog without
 * starting anything.
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DismissClickListener implements View.OnClickListener {
	
	public final AlertDialog dialog;
	
	public DismissClickListener(final DownloadDialog dialogState, final AlertDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View view) {
		this.dialog.dismiss();
	}

}
