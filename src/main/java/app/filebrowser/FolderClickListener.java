/*
 * Handles a tap on a folder entry in a dialog by dismissing the dialog and opening the folder.
 * When the activity carries initData, the folder opens in a new FilerokhFolderActivityS through
 * the "dir_path" extra. Otherwise the activity's own list adapter is pointed at it, with the
 * current path passed along.
 */
package app.filebrowser;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;

public final class FolderClickListener implements View.OnClickListener
{
	public FolderClickListener(AlertDialog _dialog, File _folder, FilerokhFolderActivityS _activity)
	{
		dialog = _dialog;
		folder = _folder;
		activity = _activity;
	}
	
	public final AlertDialog dialog;
	public final File folder;
	public final FilerokhFolderActivityS activity;
	
	@Override
	public void onClick(View p1)
	{	
		dialog.dismiss();

		String newPath = folder.getAbsolutePath();

		if (activity.initData != null)
		{	
			Intent intent = new Intent(activity, FilerokhFolderActivityS.class).putExtra("dir_path", newPath);

			activity.startActivity(intent);
		}
		else
		{
			FileUtils.openFolder(activity.listAdapter, newPath, activity.getCurrentPath(), false, null);
		}
	}
}
