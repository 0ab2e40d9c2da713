/*
 * Checks write access when the delete confirmation dialog's positive button is pressed, and only
 * then starts the delete in the background. Storage that accepts a probe file is deleted from
 * directly. Otherwise, on API 21 and later, a granted document tree URI is required and is handed
 * to the task as targetUri.
 */
package app.filebrowser;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public final class DeleteDialogShowListener implements DialogInterface.OnShowListener
{
	public final AlertDialog dialog;
	public final FilerokhFolderActivityS activity;	
	public final FileListAdapter operation;
	
	public DeleteDialogShowListener(AlertDialog _dialog, FilerokhFolderActivityS _activity, FileListAdapter _operation)
	{
		dialog = _dialog;
		activity = _activity;
		operation = _operation;
	}
	
	@Override
	public void onShow(final DialogInterface dialogInterface)
	{
		// The listener is set in onShow, once the button exists, so it replaces the default
		// handler and the dialog closes only when this code dismisses it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					String _path = activity.getValidPath();
					Uri _treeUri = null;
					boolean proceed = false;
					
					if (_path != null)
					{
						if (SafUtils.isWritable(_path))
							proceed = true;
						else if (Build.VERSION.SDK_INT >= 21)
						{
							// With silent and isCalled both false, a missing grant shows the
							// instructions dialog and yields null, so proceed stays false and this
							// dialog stays open.
							_treeUri = SafUtils.getSafUri(activity, _path, false, false);

							if (_treeUri != null)
								proceed = true;
						}
						else
						{
							dialogInterface.dismiss();
							FileUtils.showMessage(activity, "Error", "Error : Can't delete files");

							return;
						}
					}
					
					if (proceed)
					{
						dialogInterface.dismiss();

						// The same state object goes to the progress dialog and to the task, which
						// runs on its own thread.
						TransferState state = new TransferState();
						OperationDialog progress = new OperationDialog(operation.activity, null, "delete", state);
						FileTransferTask task = new FileTransferTask(operation, progress, state);
						task.delete = true;
						task.targetUri = _treeUri;
						new Thread(task).start();
					}
				}
			});
	}
}
