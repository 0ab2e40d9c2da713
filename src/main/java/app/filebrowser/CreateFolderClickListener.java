package app.filebrowser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivitySearchS;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileNotFoundException;

public class CreateFolderClickListener implements View.OnClickListener {
    /**
     * Supplies the context, the name input, the item being renamed (null when creating), the
     * target folder path and the optional storage picker.
     */
    public final CreateFolderShowListener showListener;
    /**
     * Used only on success, to hide the keyboard before the dialog closes.
     */
    public final InputMethodManager imm;
    public final DialogInterface dialog;

    public CreateFolderClickListener(CreateFolderShowListener showListener, InputMethodManager inputMethodManager, DialogInterface dialog) {
        this.showListener = showListener;
        this.imm = inputMethodManager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Stays null when the dialog's context is not the folder activity; the create branch
        // checks for this before touching the activity.
        FilerokhFolderActivityS folderActivity = null;
        String msgFlag = null;
        final Context activityCon = showListener.context;
        if (activityCon instanceof FilerokhFolderActivityS) {
            folderActivity = ((FilerokhFolderActivityS) activityCon);
            // A destroyed activity can no longer have its views or adapter changed, so the click
            // stops here with a message instead.
            if (folderActivity.destroyed)
                msgFlag = "Error - Please dismiss the dialog and open it again.";
        }

        // Stays -1 until a list position is known for the changed or inserted row.
        int fileIndexState = -1;
        if (msgFlag != null) {
            FileUtils.showMessage(showListener.context, "ERROR", msgFlag);
            return;
        }
        String folderName = showListener.input.getText().toString();
        // Runs of whitespace collapse to one space and the ends are trimmed, so "  My   Docs "
        // becomes "My Docs" and an all-blank entry becomes "" and is rejected.
        folderName = folderName.replaceAll("\\s{1,}", " ").trim();
        if (folderName.equals(""))
            msgFlag = "Error : Name cannot be left empty.";
        else {
            // A non-null item means the dialog was opened to rename; null means it was opened to
            // create a folder.
            FileItem item = showListener.item;
            if (item != null) {
                FileListAdapter sourceState = folderActivity.listAdapter;
                // The rename proceeds only if the first selected index still equals the item's
                // position, so a selection that changed while the dialog was open cannot rename
                // the wrong row.
                if (sourceState.selectedIndexes.size() > 0 && sourceState.selectedIndexes.get(0) == item.position) {
                    File oldFile = item.dirFile;
                    if (oldFile.exists()) {
                        // The target keeps the same parent directory and changes only the last
                        // path segment.
                        File newFile = new File(oldFile.getParent(), folderName);
                        // An existing entry with the new name blocks the rename rather than being
                        // overwritten.
                        if (!newFile.exists()) {
                            boolean flag = false;
                            // In the direct path, a false result from renameTo leaves msgFlag
                            // null, which later produces the generic "Rename failed" message.
                            if (SafUtils.isWritable(oldFile.getParent()))
                                flag = oldFile.renameTo(newFile);
                            else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // SAF will work only on LOLLIPOP or greater.
                                    // Android Lollipop
                                    Uri safUri = SafUtils.getSafUri(folderActivity, newFile.getAbsolutePath(), false, false);
                                    if (safUri == null)
                                        msgFlag = "error_perm";
                                    else {
                                        Uri docUri = FileUtils.toDocumentUri(safUri, oldFile);
                                        if (docUri == null)
                                            msgFlag = "Error: [RENAME SAF]Doc uri is null";
                                        else {
                                            try {
                                                ContentResolver contentResolver = folderActivity.getContentResolver();
                                                // renameDocument returns the renamed document's Uri;
                                                // a null result is treated as failure.
                                                docUri = DocumentsContract.renameDocument(contentResolver, docUri, folderName);
                                                if (docUri == null)
                                                    msgFlag = "Error : [RENAME SAF]Rename error";
                                            } catch (FileNotFoundException fnfe) {
                                                msgFlag = "Error : [RENAME SAF]File not found.";
                                            }
                                        }
                                        // The SAF branch counts as success only when none of the
                                        // steps above set an error.
                                        if (msgFlag == null)
                                            flag = true;
                                    }
                                }
                            }
                            if (flag) {
                                // The activity caches both the initial listing and the search
                                // results. Swapping oldFile for newFile, matched by File path
                                // equality, keeps them in step with disk; the new entry is
                                // appended at the end.
                                FilerokhFolderActivityS.InitialState initData = folderActivity.initData;
                                if (initData != null) {
                                    if (initData.initialFiles != null) {
                                        initData.initialFiles.remove(oldFile);
                                        initData.initialFiles.add(newFile);
                                    }
                                    if (initData.searchResults != null) {
                                        initData.searchResults.remove(oldFile);
                                        initData.searchResults.add(newFile);
                                    }
                                }
                                // Search screens also record the old and new paths, but only once
                                // their renamedPaths collection exists.
                                if (folderActivity instanceof FilerokhFolderActivitySearchS) {
                                    FilerokhFolderActivitySearchS searchActivity = ((FilerokhFolderActivitySearchS) folderActivity);
                                    if (searchActivity.renamedPaths != null)
                                        searchActivity.recordRename(oldFile, newFile);
                                }
                                // The item is updated in place and only its row is redrawn. Its
                                // path field receives just the new name, not a full path.
                                item.dirFile = newFile;
                                item.path = folderName;
                                fileIndexState = item.position;
                                sourceState.notifyItemChanged(fileIndexState);
                                msgFlag = null;
                                final Snackbar snackbar = Snackbar.make(folderActivity.mainLayout, " \u2713 File successfully renamed.", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                                // Finishing the action mode ends the selection UI after the
                                // rename.
                                if (sourceState.actionMode != null)// Close the selection action mode
                                    sourceState.actionMode.finish();
                            } else if (msgFlag == null)
                                msgFlag = "Error : Rename failed.";
                        } else
                            msgFlag = "Error : Rename failed." + "\n\nTheir exists a file with the same name already.";
                    } else
                        msgFlag = "Error : The file you are trying to rename does not exist anymore.";
                } else
                    msgFlag = "Error : Rename failed. Please dismiss the dialog and retry again.";
            } else {
                // In create mode the new folder is a direct child of the dialog's folder path.
                File newFolder = new File(showListener.folderPath, folderName);
                boolean flag = false;
                if (SafUtils.isWritable(showListener.folderPath)) {
                    // mkdir creates a single level and returns false if the folder already exists
                    // or cannot be made.
                    flag = newFolder.mkdir();
                } else { //Using SAF if the folder is not writable
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // SAF will work only on LOLLIPOP or greater.
                        // Android Lollipop
                        Uri safUri = SafUtils.getSafUri(folderActivity, newFolder.getAbsolutePath(), false, false);
                        if (safUri == null)
                            msgFlag = "error_perm";
                        else {
                            // createDocument needs the parent's document Uri, so the folder path,
                            // not the new folder, is converted.
                            Uri docUri = FileUtils.toDocumentUri(safUri, new File(showListener.folderPath));
                            if (docUri == null)
                                msgFlag = "Error: [FOLDER CREATION SAF]Target folder uri is null";
                            else {
                                // This message is set first so it stays if createDocument throws
                                // FileNotFoundException, which the empty catch swallows; a
                                // non-null result resets it to null.
                                msgFlag = "Error : [FOLDER CREATION SAF]FileNotFoundException";
                                try {
                                    ContentResolver contentResolver = folderActivity.getContentResolver();
                                    docUri = DocumentsContract.createDocument(contentResolver, docUri, DocumentsContract.Document.MIME_TYPE_DIR, folderName);
                                    if (docUri == null)
                                        msgFlag = "Error : [FOLDER CREATION SAF]Folder creation failed.";
                                    else
                                        msgFlag = null;
                                } catch (FileNotFoundException fileNotFoundException) {
                                }
                            }
                            if (msgFlag == null)
                                flag = true;
                        }
                    }
                }

                if (flag) {
                    if (showListener.storage != null) { // Only when opened from a storage dialog
                        StorageAdapter adapter = showListener.storage.fileAdapter;
                        // The new folder is inserted at the first visible row so it appears
                        // without scrolling. For example, with row 5 at the top it goes to index
                        // 5; an empty list uses 0, and a -1 position appends it instead.
                        if (adapter.itemCount > 0) {
                            LinearLayoutManager llm = ((LinearLayoutManager) showListener.storage.recyclerView.getLayoutManager());
                            fileIndexState = llm.findFirstVisibleItemPosition();
                        } else
                            fileIndexState = 0;
                        // The previous selection is kept so its row can be redrawn as unselected
                        // after the new folder takes the selection.
                        int currentPos = adapter.selectedIndex;
                        // The fast scroller is reset because the item count is about to change.
                        if (adapter.host.scrollTouchListener != null)
                            adapter.host.scrollTouchListener.reset();
                        if (fileIndexState != -1)
                            adapter.files.add(fileIndexState, newFolder);
                        else
                            adapter.files.add(newFolder);
                        // itemCount is a separate counter and must be kept equal to files.size()
                        // by hand.
                        adapter.itemCount = adapter.files.size();
                        // Selecting the new folder means the picker's Confirm will target it.
                        adapter.selectedIndex = fileIndexState;
                        if (currentPos != -1)
                            showListener.storage.fileAdapter.notifyItemChanged(currentPos);
                        showListener.storage.fileAdapter.notifyItemInserted(fileIndexState);
                    }
                    // The main list gains a row only when it is showing the same folder in which
                    // the new one was created.
                    if (folderActivity != null && folderActivity.getCurrentPath().equals(showListener.folderPath)) {
                        FileItem newItem = FileUtils.createFileItem(folderActivity, newFolder);
                        newItem.isSelectable = true;
                        fileIndexState = FileUtils.findInsertIndex(folderActivity);
                        FileListAdapter sourceState = folderActivity.listAdapter;
                        sourceState.changeItem(newItem, fileIndexState, null);
                        sourceState.notifyItemInserted(fileIndexState);
                        // Refreshes the selected-count display after the insert shifts positions.
                        FileActions.showSelectedCount(sourceState);
                    }
                    msgFlag = null;
                } else {
                    // A SAF-specific message set earlier is kept; only a silent failure gets the
                    // generic one.
                    if (msgFlag == null)
                        msgFlag = "Error : Subfolder creation in this directory unsuccessful.\n\nEither a same folder already exist or writing to this directory is prohibited by the system.";
                }
            }
        }
        if (msgFlag != null) {
            if (msgFlag != "error_perm") // Permission errors get no message here
                FileUtils.showMessage(showListener.context, "ERROR", msgFlag);
        } else {
            // The keyboard is hidden before dismissing so it does not stay open over the screen
            // below.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            dialog.dismiss();
        }
    }
}
