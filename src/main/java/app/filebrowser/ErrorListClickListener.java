/*
 * Opens a listing of the files an operation could not handle, titled with the given message. The
 * file list is not put in the Intent: it is parked in the static tokenMap under a random double,
 * and only that token travels in the extras.
 */
package app.filebrowser;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivity1CustActS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.util.ArrayList;

public final class ErrorListClickListener implements View.OnClickListener
{
	public ErrorListClickListener(AlertDialog _dialog, FilerokhFolderActivityS _activity, ArrayList _files, String _message)
	{
		dialog = _dialog;
		activity = _activity;
		files = _files;
		message = _message;
	}
	
	public final AlertDialog dialog;
	public final FilerokhFolderActivityS activity;
	public final ArrayList files;
	public final String message;
	
	@Override
	public void onClick(View p1)
	{	
		dialog.dismiss();

		Intent uncopy = new Intent(activity, FilerokhFolderActivity1CustActS.class);
		double token = Math.random();
		uncopy.putExtra("array_token", token);

		FilerokhFolderActivityS.tokenMap.put(token, files);

		// For a message of "deleted" the title reads "File(s) that cannot be deleted".
		uncopy.putExtra("dir_path", "File(s) that cannot be " + message);

		activity.startActivity(uncopy);
	}
}
