/*
 * Holds everything the create/rename dialog needs and wires its buttons in onShow, because an
 * AlertDialog's buttons exist only after it is shown. The positive button gets its own click
 * listener instead of the builder's, so the dialog stays open when CreateFolderClickListener
 * reports an error.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class CreateFolderShowListener implements DialogInterface.OnShowListener {
    public final Context context;
    public final AlertDialog dialog;
    public final EditText input;
    /**
     * Null for folder creation; non-null means the dialog renames this item.
     */
    public final FileItem item;
    public final String folderPath;
    /**
     * Null unless the dialog was opened from the storage picker.
     */
    public final StorageDialog storage;

    public CreateFolderShowListener(Context context, AlertDialog dialog, EditText input, FileItem item, String folderPath, StorageDialog storage) {
        this.context = context;
        this.dialog = dialog;
        this.input = input;
        this.item = item;
        this.folderPath = folderPath;
        this.storage = storage;
    }

    @Override
    public void onShow(final DialogInterface dialog1) {
        // One keyboard manager serves both buttons, so either can hide the soft keyboard before
        // closing.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Negative Button
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog1.cancel();
            }
        });

        // Positive Button
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CreateFolderClickListener(this, imm, dialog1));
    }


}
