package app.filebrowser;

import android.content.DialogInterface;

public final class CancelClickListener2 implements DialogInterface.OnClickListener
{	
	@Override
	public void onClick(DialogInterface p1, int p2)
	{	
		// Uses cancel rather than dismiss, so the dialog's cancel listener also runs.
		p1.cancel();
	}
}
