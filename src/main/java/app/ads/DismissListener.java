/*
 * Closes the clicked dialog whichever button was pressed; it holds no state, so one instance can
 * serve several dialogs.
 */
package app.ads;

import android.content.DialogInterface;

/*
 * Dismiss dialog using listener.
 *
 */
public final class DismissListener implements DialogInterface.OnClickListener {

	/*
	 * Constructor.
	 */
	public DismissListener() {
	}

	/*
	 * @see android.content.DialogInterface#OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int button) {
		dialog.dismiss();
	}
}
