package app.download;

import android.view.View;

import b.b.k.k;

/**
 * Closes the dialog without starting a download.
 */
public class DismissClickListener implements View.OnClickListener {
	
	public final k dialog;
	
	public DismissClickListener(final DownloadDialog dialogState, final k dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View view) {
		this.dialog.dismiss();
	}

}
