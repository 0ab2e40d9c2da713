/*
 * Handles Confirm in the storage picker. It reads the selected folder from the picker's adapter.
 * When the picker belongs to the folder activity, it starts a copy or move of that activity's
 * selection through FileActions.startCopyMove, passing a SAF Uri whenever the target is not
 * directly writable. When the picker was opened from settings, it stores the folder as the save
 * location instead. denyMessage begins as a generic error: null on exit dismisses the dialog,
 * "error_perm" stays silent, and any other value is shown.
 */
package app.filebrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.ads.FileUtils;

import com.elbedex.facebook.ApprokhAppSettingsActivityS;
import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;

public class PasteClickListener implements View.OnClickListener {
    public final PasteShowListener showListener;
    public final DialogInterface dialog;

    public PasteClickListener(PasteShowListener showListener, DialogInterface dialog) {
        this.showListener = showListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null current path (no path view, or its tag unset) means there is nothing to confirm,
        // so the dialog just closes.
        if (showListener.storage.getCurrentPath() == null) {
            dialog.dismiss();
            return;
        }
        // This default survives if no branch below replaces it, for example when the mode is
        // neither "copy" nor "move".
        String denyMessage = "Error - Opps! Some errors occured...";
        StorageAdapter storageAdapter = showListener.storage.fileAdapter;
        int selected = storageAdapter.selectedIndex;
        // The selection must be set and lie inside itemCount before the files list is read.
        if (selected != -1 && selected < storageAdapter.itemCount) {
            final File selectedFolder = storageAdapter.files.get(selected);
            if (selectedFolder.exists()) {
                Context conF = showListener.storage.context;
                if (conF instanceof FilerokhFolderActivityS) {
                    FilerokhFolderActivityS activity = (FilerokhFolderActivityS) conF;
                    // Checking mode type
                    boolean isCopy = showListener.mode.equals("copy");
                    boolean isMove = false;
                    if (!isCopy) {
                        isMove = showListener.mode.equals("move");
                    }
                    if (isCopy || isMove) {
                        // The static ask setting is forwarded unchanged to the copy/move routine.
                        int copyMoveAsk = FilerokhFolderActivityS.copyMoveAsk;
                        FileListAdapter sourceState = activity.listAdapter;
                        if (isCopy) {
                            // If the selected folder is not writable
                            if (!SafUtils.isWritable(selectedFolder.getAbsolutePath())) {
                                // Starting files copy
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // SAF will work only on LOLLIPOP or greater
                                    // Android Lollipop
                                    Uri safUri = SafUtils.getSafUri(activity, selectedFolder.getAbsolutePath(), false, false);
                                    // Without a SAF grant for the target, the copy is not started
                                    // and the silent permission flag is set.
                                    if (safUri != null) {
                                        FileActions.startCopyMove(selectedFolder, sourceState, "copy", copyMoveAsk, safUri);
                                        denyMessage = null;
                                    } else
                                        denyMessage = "error_perm";
                                } else  //Pre-Lollipop
                                    denyMessage = "Error: You can't write to this directory";
                            } else {
                                //Starting Files Copy
                                FileActions.startCopyMove(selectedFolder, sourceState, "copy", copyMoveAsk, null);
                                denyMessage = null;
                            }
                        } else {
                            // If the selected folder is not writable, then use SAF
                            if (!SafUtils.isWritable(selectedFolder.getAbsolutePath())) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// SAF will work only on LOLLIPOP or greater
                                    // Android Lollipop
                                    Uri safUri = SafUtils.getSafUri(activity, selectedFolder.getAbsolutePath(), false, false);
                                    // Same rule as for copy: a missing SAF grant stops the move
                                    // with the permission flag.
                                    if (safUri != null) {
                                        FileActions.startCopyMove(selectedFolder, sourceState, "move", copyMoveAsk, safUri);
                                        denyMessage = null;
                                    } else
                                        denyMessage = "error_perm";
                                } else
                                    denyMessage = "Error: You can't write to this folder";
                            } else {  //If folder is writable
                                // For a move into a writable target, the activity's current folder
                                // must also be writable or already have a SAF grant, since a move
                                // changes the source too; a null current path is let through.
                                String currentPath = activity.getValidPath();
                                if (currentPath == null
                                        || SafUtils.isWritable(currentPath)
                                        || SafUtils.getSafUri(activity, currentPath, false, false) != null) {
                                    //If the current folder is writable or is a SAF folder and already has permission
                                    // Starting Files Move
                                    FileActions.startCopyMove(selectedFolder, sourceState, "move", copyMoveAsk, null);
                                    denyMessage = null;
                                } else
                                    denyMessage = "error_perm";
                            }
                        }
                    }
                } else if (!showListener.storage.fromSettings)
                    denyMessage = "Not from FolderActivity (For debugging purpose only)";
                else {
                    // Settings mode: the chosen folder becomes the save location instead of a copy
                    // or move target.
                    String saveLoc = selectedFolder.getAbsolutePath();
                    Context conT = showListener.storage.context;
                    ApprokhAppSettingsActivityS settingActivity = ((ApprokhAppSettingsActivityS) conT);
                    // A non-writable folder outside the app's data path is replaced by a Download folder there
                    if (!SafUtils.isWritable(saveLoc) && !saveLoc.matches("(?i).+Android/data/com.elbedex.facebook/.+")) {
                        // For example, a non-writable "/storage/X" becomes
                        // "/storage/X/Android/data/<app>" and then ".../Download" if that folder
                        // exists or can be created; if it cannot, saveLoc remains the data path
                        // without "Download".
                        saveLoc = saveLoc + "/Android/data/" + "com.elbedex.facebook";
                        File fileToCheck = new File(saveLoc, "Download");
                        if (fileToCheck.exists() || fileToCheck.mkdirs()) {
                            saveLoc = fileToCheck.getAbsolutePath();
                        }
                    }
                    // The location is stored in the static field, in the "sp_save_loc" preference
                    // and as the description of settings row 2, so all three stay consistent.
                    MainActivity.saveDir = saveLoc;
                    FileUtils.stringPref(showListener.storage.context, "sp_save_loc", saveLoc);
                    settingActivity.settingsAdapter.setItemDescription(saveLoc, 2);
                    denyMessage = null;
                }
            } else
                denyMessage = "Error - Selected directory does not exists.\n\nPlease dismiss the dialog and reopen again.";
        }

        if (denyMessage != null) {
            if (!denyMessage.equals("error_perm")) { // Permission errors get no message here
                // With no selection, the generic default is replaced by a prompt to pick a folder.
                if (showListener.storage.fileAdapter.selectedIndex == -1)
                    denyMessage = "No Folder selected. Please select one to proceed further.";
                FileUtils.showMessage(showListener.storage.context, "ERROR", denyMessage);
            }
        } else
            dialog.dismiss();
    }

}
