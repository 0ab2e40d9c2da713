package app.filebrowser;

import android.content.DialogInterface;

public final class DismissClickListener2 implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface p1, int p2)
	{
		// Dismiss, not cancel: the dialog's cancel listener is not invoked.
		p1.dismiss();
	}
}
