/*
 * Dialog button handler that cancels the dialog it was clicked in, whichever button was pressed.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
