/*
 * Backs the "Proceed" button of the storage permission instructions dialog. It dismisses that
 * dialog and calls getSafUri again with isCalled set, which records the pending storage root and
 * opens the system folder picker.
 */
package app.filebrowser;

import android.content.DialogInterface;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public final class SafPermissionClickListener implements DialogInterface.OnClickListener
{
	public SafPermissionClickListener(FilerokhFolderActivityS _activity, String _path)
	{
		activity = _activity;
		path = _path;
	}
	
	public final FilerokhFolderActivityS activity;
	public final String path;
	
	@Override
	public void onClick(DialogInterface p1, int p2)
	{	
		p1.dismiss();
		SafUtils.getSafUri(activity, path, false, true);
	}
}
