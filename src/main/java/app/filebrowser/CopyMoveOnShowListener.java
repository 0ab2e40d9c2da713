/*
 * Handles the positive button of a copy/move choice dialog. When the dialog is shown, it takes
 * over the button's clicks: a press finds which of up to three check boxes is ticked and shows an
 * error while none is. Otherwise it closes the dialog, records the chosen mode in a static field
 * and a preference, and starts the operation.
 */
package app.filebrowser;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public final class CopyMoveOnShowListener implements android.content.DialogInterface.OnShowListener{
     public final androidx.appcompat.app.AlertDialog dialog;
      public final android.widget.CheckBox[] checkBoxes;
      public final com.elbedex.facebook.rokhfile.FilerokhFolderActivityS activity;
      public final java.io.File file;
      public final app.filebrowser.FileListAdapter sourceItem;
      public final java.lang.String newName;
      public final android.net.Uri uri;
      
      @Override
      public void onShow(final android.content.DialogInterface dialogInterface){
      // The listener is set here, not through the builder, so AlertDialog does not close the
      // dialog on every press and it stays open after the error; -1 is
      // DialogInterface.BUTTON_POSITIVE.
      dialog.getButton(-1).setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(android.view.View v) {
                 // Mode is the index (0-2) of the first checked box, or -1 if there is none
                 int mode = -1;
                for (int i = 0, n = checkBoxes.length; i < n; i++) {
                    if (checkBoxes[i].isChecked()) {
                        switch (i) {
                            default:
                                break;
                            case 0:
mode=0;
                                break;
                            case 1:
                            	mode=1;
                                break;
                            case 2:
                            	mode=2;
                                break;
                        }
                        // The scan stops at the first ticked box; if that box has index 3 or
                        // above, mode stays -1 and the error is shown.
                        break;
                    }
                }
                if (mode != -1) {
                    dialogInterface.dismiss();
                    // The mode is stored both in the static field and under the "copy_move"
                    // preference before the operation begins.
                    FilerokhFolderActivityS.copyMoveMode = mode;
                    app.ads.FileUtils.intPref(activity, "copy_move", mode);
                    app.filebrowser.FileActions.startCopyMove(file, sourceItem, newName, 0, uri);
                } else {
                    app.ads.FileUtils.showMessage(activity, "ERROR", "Selct an option to proceed");
                }
            }
      });
      }
      
      public CopyMoveOnShowListener(final androidx.appcompat.app.AlertDialog dialog, final android.widget.CheckBox[] checkBoxes, final com.elbedex.facebook.rokhfile.FilerokhFolderActivityS activity, final java.io.File file, final app.filebrowser.FileListAdapter sourceItem, final java.lang.String newName, final android.net.Uri uri)  {
      super();
      this.dialog = dialog;
      this.checkBoxes = checkBoxes;
      this.activity = activity;
      this.file = file;
      this.sourceItem = sourceItem;
      this.newName = newName;
      this.uri = uri;
      }
}
