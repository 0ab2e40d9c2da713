/*
 * Runs one copy, move or delete batch on a worker thread and reports back to the file list. It
 * first builds the item list, either from the adapter's selection or through
 * FileUtils.getSelectedFiles. For moves and deletes it then records which storage roots need
 * document access. Next it counts files and bytes, starts a timer that posts progress, and
 * processes each item. Items go through DocumentsContract calls when targetUri is set, otherwise
 * through FileUtils.transferFile or deleteByRoot. Finally it updates the adapter and shows a
 * result dialog on the UI thread. The TransferState object is shared by the loop, the timer thread
 * and the FileUtils helpers: it carries the abort flag, the statistics, the per-root states and
 * the storage comparison.
 */
package app.filebrowser;

import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.FileUtils;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runnable that copies, moves or deletes a batch of entries off the UI thread. It reports progress
 * through a one-second timer and ends with a result dialog. The caller sets items, the flags,
 * targetFolder, targetUri and mode before run().
 */
public class FileTransferTask implements Runnable {

    /**
     * Entries to process. When fromSelection is set and this is still null, run() takes
     * adapter.allItems as the list.
     */
    public ArrayList<FileItem> items;
    /**
     * copy, move and delete choose the operation. fromSelection means the batch comes from the
     * adapter's held selection rather than from FileUtils.getSelectedFiles.
     */
    public boolean fromSelection, copy, move, delete;
    public File targetFolder;
    public Uri targetUri;
    public FileListAdapter adapter;
    /**
     * Name-clash policy. With fromSelection, 2 drops items whose name already exists at the
     * target. In the loop, 0 and 1 pick a free name through FileActions.nextAvailableFile. Any
     * other value keeps the clashing name.
     */
    public int mode = -1;
    public OperationDialog progressViews;
    /**
     * Shared with the timer thread and every FileUtils helper called here; its aborted flag is
     * polled between steps to stop early.
     */
    public TransferState state;

    /**
     * Source items whose file is gone after processing; they are removed from the adapter at the
     * end. When null, nothing is removed.
     */
    public ArrayList<FileItem> processedItems;
    /**
     * Target entries to insert into the listing at the end; when null, nothing is inserted.
     */
    public ArrayList<File> createdDirs;
    public FilerokhFolderActivityS activity;

    @Override
    public void run() {
        // Background priority lets the UI thread keep precedence while large batches run.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // May be null; each use below checks for that, and a null value means the items' parent
        // folder is not known.
        String openedFolder = activity.getValidPath();

        // prepare the file items for deletion or copy/move
        if (fromSelection) {
            // Items dropped from the batch; for a move they are handed back to the adapter so they
            // stay on its clipboard.
            ArrayList<FileItem> unselectedItems = new ArrayList<>();
            // moving into the folder that already holds the items
            // then no item will be moved and all will be cancelled
            if (move && adapter.allItems.get(0).dirFile
                    .getParent().equals(this.targetFolder.getAbsolutePath()))
            {
                // Moving into the folder that already holds the items is a no-op: every item is
                // returned, and the empty list leads to the early exit below.
                unselectedItems.addAll(this.adapter.allItems);
                // A non-null list also makes the items == null branch skip.
                this.items = new ArrayList<>();
            }

            // first prepare file items
            if (items == null) {
                // selected files
                ArrayList<FileItem> result =adapter.allItems;
                // Walks backwards so that remove(i) only shifts entries already visited; with
                // three items, removing index 2 leaves indexes 0 and 1 unchanged for the next
                // checks.
                for (int i = result.size()-1; i > -1; i--) {
                    FileItem selectedItem = result.get(i);
                    // Where the entry would land under the target folder, used only to test for a
                    // name clash.
                    File aim = new File(this.targetFolder, selectedItem.dirFile.getName());
                    // mode 2 skips the items already present at the target
                    if (mode == 2 && aim.exists()) {
                        // result is the adapter's own list, so this removes from adapter.allItems
                        // directly.
                        result.remove(i);
                        unselectedItems.add(selectedItem);
                    }
                }
                // items now refers to the same list object that the adapter held.
                items = result;
            }

            // The adapter lets go of the list; from here only items refers to it.
            adapter.allItems = null;

            if (move && unselectedItems.size() > 0) {
                // The dropped items are restored only while the adapter's reloadCount still equals
                // the activity's clipboardIndex.
                final int clipIndex = adapter.reloadCount;
                // only while the adapter's index still matches the activity's one
                if (clipIndex == activity.clipboardIndex) {
                    // restoreItems touches the adapter, so it is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.restoreItems(adapter, unselectedItems);
                        }
                    });
                }
            }
        }
        else {
            // A paste that moves into the folder already open has nothing to move, so the batch is
            // empty.
            if (move && openedFolder != null && openedFolder.equals(this.targetFolder.getAbsolutePath())) {
                this.items = new ArrayList<>();
            } else {
                // Builds the list from the adapter's entries, using targetFolder and mode.
                this.items = FileUtils.getSelectedFiles(this.adapter, this.targetFolder, this.mode);
            }
        }

        // no items left to process
        if (items.size() < 1) {
            // Early exit for an empty batch: the progress dialog closes and the selection UI
            // resets. No timer or result dialog is created.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressViews.dialog.dismiss();

                    if (adapter.actionMode != null) {
                        adapter.actionMode.finish();
                    }
                    FileActions.showSelectedCount(adapter);
                }
            });
            // Returns before the timer exists, so there is nothing to cancel.
            return;
        }

        // lists of processed source items and of entries present at the target
        if (delete)
            this.processedItems = new ArrayList<>();
        // createdDirs collects targets that are inserted into the listing afterwards. processedItems
        // gets an item only when its source no longer exists after processing.
        if (copy || move) {
            // For copy or move from a selection, new entries are always inserted. For a paste,
            // they are inserted only when the target is the folder on screen.
            if (fromSelection)
                this.createdDirs = new ArrayList<>();
            else {
                // Paste was directly initiated on the currently opened folder
                if (targetFolder.getAbsolutePath().equals(activity.getCurrentPath()))
                    this.createdDirs = new ArrayList<>();
                // A paste that moves removes the moved-away sources from the listing.
                if (move)
                    this.processedItems = new ArrayList<>();
            }
        }

        // The first item's parent folder stands for the whole batch in the writability and storage
        // checks.
        String targetPath = null;

        // find out those folders where internal write access is restricted
        if (delete || move) {
            // Without an opened folder, the batch's parent is not determined, so the shortcuts
            // below are not taken.
            if(openedFolder != null) {
                FileItem firstItem = items.get(0);
                targetPath = firstItem.dirFile.getParent();

                if (move) {
                    // sameStorage is a three-valued string: "yes", "no" or "check". Any value
                    // other than "yes" or "no" makes the move loop compare storage per item.
                    state.sameStorage = FileUtils.sameStorage(targetPath,targetFolder.getAbsolutePath())?
                            "yes" : "no";
                }

                // selected items are not in restricted path, so skip the restriction check
                if (SafUtils.isWritable(targetPath)
                        && !(move && targetUri != null))
                    state.allWritable = true;
            }
            else {
                if (move)
                    state.sameStorage = "check"; // parent folder is not determined, so don't decide
            }

            // check the write access of every storage root
            if (!state.allWritable) {
                // Each root maps to "normal" when writable. Otherwise it maps to the document tree
                // URI string from SafUtils.getSafUri, or "no_write" when none is available.
                // deleteByRoot and moveDocument receive this map.
                for (String root : SafUtils.storageRoots) {
                    // Created lazily, so an empty root list leaves rootStates null.
                    if (state.rootStates == null) state.rootStates = new HashMap<>();
                    String status = "normal";
                    if (!SafUtils.isWritable(root)) {
                        // Tree document URIs arrived with Lollipop, so older systems always get
                        // "no_write" for an unwritable root.
                        Uri safUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? null
                                : SafUtils.getSafUri(activity, root, true, false);
                        status = safUri != null ? safUri.toString() : "no_write";
                    }
                    state.rootStates.put(root, status);
                }

                // With no storage roots, rootStates stays null and allWritable stays false.
                if (state.rootStates != null) {
                    // Set to true first and cleared by the first root that is not "normal"; for
                    // example, one root mapped to "no_write" leaves allWritable false.
                    state.allWritable = true;
                    // every root writable, so skip check step
                    for (String status : state.rootStates.values()) {
                        if (!status.equals("normal")) {
                            state.allWritable = false;
                            break;
                        }
                    }
                }
            }
        }

        // get the file count, folder count and total size values for progress
        final FileStats stats = new FileStats(false, true, true);
        // Folders are scanned recursively into stats without collecting paths; plain files are
        // counted here directly.
        for (FileItem item : items) {
            File it = item.dirFile;
            if (it.isDirectory())
                FileUtils.scanFolder(it, (ArrayList<File>) null, stats);
            else {
                // A plain file counts toward fileCount, and toward totalSize only when
                // stats.countSizes is set.
                stats.fileCount++;
                if (stats.countSizes) stats.totalSize += it.length();
            }
        }

        // Published on the shared state so the timer and the helpers see the same counters.
        state.stats = stats;

        // Clamped to 1 so the percent division never divides by zero, for example when every file
        // is empty.
        if (stats.totalSize < 1) stats.totalSize = 1;
        // Formatted once, because the total does not change during the run.
        final String totalSize = Formatter.formatFileSize(activity, stats.totalSize);

        // start the timer for showing progress to the user
        Timer timer = new Timer();
        // Fires first after one second and then every second, on the Timer's own thread rather
        // than the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // state.aborted marks a stop request, so updates end as soon as one arrives.
                if (state.aborted)
                    return;

                File aFile;
                // No update is posted while stats.file is null.
                if ((aFile = stats.file) != null) {
                    // Bytes finished so far plus the current length of the file in progress. For
                    // example, bytesDone 40 MB, a 10 MB file and a 100 MB total give 50%; Math.min
                    // caps the result at 100.
                    long done = aFile.length() + stats.bytesDone;
                    final int percent = Math.min(Math.round(
                            done / (stats.totalSize * 1.0f) * 100), 100);

                    final String progressText = percent + "% | " + Formatter.formatFileSize(activity,
                            done) + "/" + totalSize;

                    // update the result to the user
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressViews.percentText.setText(progressText);
                            progressViews.progressBar.setProgress(percent);
                        }
                    });
                }
            }
        }, 1000, 1000);

        // START: copy/move/delete operations START //

        final ArrayList<File> held = new ArrayList<>();
        // Holds the error of the most recent item, because each item path resets or assigns it.
        // The result dialog shows it, and two of its values stop the batch.
        String error = null;
        File aFile, targetDir;

        // take each selected file and process (as directory or single file)
        for (FileItem item : items) {
            if (state.aborted) // break the loop if operation is stopped
                break;

            // Set only for mode 0 on API 26 or later without targetUri. The clashing name is then
            // kept, and the entry is not added to createdDirs.
            boolean noOverwriteSAF = false;

            aFile = item.dirFile;

            // destination entry for the copy/move
            targetDir = this.targetFolder != null ? new File(this.targetFolder, aFile.getName()) : null;

            // Shifts the file name if already exists
            if (targetDir != null && targetDir.exists()) {
                switch (mode) {
                    case 0:
                        // On API 26 or later without a document URI, mode 0 keeps the existing
                        // name; otherwise it falls through to a renamed target.
                        if (Build.VERSION.SDK_INT >= 26 && targetUri == null) {
                            noOverwriteSAF = true;
                            break;
                        } else
                            targetDir = FileActions.nextAvailableFile(this.targetFolder, aFile.getName());
                        break;
                    case 1:
                        // Mode 1 always picks a free name next to the existing one.
                        targetDir = FileActions.nextAvailableFile(this.targetFolder, aFile.getName());
                        break;
                }
            }

            // copy/move/delete folder, child files recursively
            if (targetUri != null) {
                File parentDir = this.targetFolder;

                final FilerokhFolderActivityS act = activity;
                final OperationDialog prog = progressViews;
                final TransferState state1 = state;
                boolean sameStorage;
                String operationLabel;

                if (move) {
                    // Uses the batch-wide answer when known; for "check" it compares this item's
                    // path with the target folder.
                    sameStorage = state.sameStorage.equals("yes") ? true :
                            state.sameStorage.equals("no") ? false :
                                    FileUtils.sameStorage(aFile.getAbsolutePath(), parentDir.getAbsolutePath());
                    operationLabel = "Move";
                }
                else {
                    sameStorage = false;
                    operationLabel = "Copy";
                }

                File acquiredDir;
                if (aFile.isDirectory()) {
                    ArrayList<File> paths = new ArrayList<>();
                    // Collects the folder's entries into paths without touching stats, because the
                    // counts were taken earlier.
                    FileUtils.scanFolder(aFile, paths, null);

                    if (copy || move) {

                        String tg = targetDir.getName();

                        if (move) // access the child files starting from end
                            Collections.reverse(paths);

                        // Reset per directory item, so an earlier item's error does not carry
                        // over.
                        error = null;
                        for (File path : paths) {

                            if (state.aborted)
                                break;

                            // The source root is matched case-insensitively and quoted, so regex
                            // characters in the path stay literal. For example, aFile /sdcard/A
                            // and path /sdcard/A/x/y.txt with tg "A (1)" give "A (1)/x/y.txt",
                            // resolved under parentDir. tg is quoted too, so a "$" or "\" in it stays.
                            String key = "(?i)^" + Pattern.quote(aFile.getAbsolutePath());
                            String newPath = path.getAbsolutePath().replaceFirst(key, Matcher.quoteReplacement(tg));
                            // The target entry that corresponds to this source path.
                            acquiredDir = new File(parentDir, newPath);

                            Uri parentUri;
                            // When the target entry is missing, the missing ancestors are
                            // collected upward until one exists. For example, with /t present and
                            // /t/A and /t/A/x missing, dirToCreate becomes [x, A].
                            if (!acquiredDir.exists()) {
                                // doesn't exist
                                // create all term folders, as createDocument can't create
                                // upto multi level of non-existent folders
                                ArrayList<File> dirToCreate = new ArrayList<>();
                                dirToCreate.add(acquiredDir);
                                File parent = acquiredDir.getParentFile();
                                while (parent != null) {
                                    if (parent.exists())
                                        break; // further parents have already been created
                                    dirToCreate.add(parent);
                                    parent = parent.getParentFile();
                                }

                                // now create the parent directories
                                if (dirToCreate.size() > 1)
                                    Collections.reverse(dirToCreate);
                                parentUri = null;

                                for (File dir : dirToCreate) {
                                    parent = dir.getParentFile();
                                    String fileName = dir.getName();
                                    Uri parUri = FileUtils.toDocumentUri(targetUri,parent);

                                    if (parUri != null) {
                                        try {
                                            // The MIME type "vnd.android.document/directory" asks
                                            // the provider for a folder; parentUri ends as the URI
                                            // of the last folder created.
                                            parentUri = DocumentsContract.createDocument(act.getContentResolver(),
                                                    parUri, "vnd.android.document/directory", fileName);
                                        }
                                        catch (FileNotFoundException ignored) {
                                            parentUri = null;
                                        }
                                    } else
                                        parentUri = null;

                                    // Stops at the first failure; the null parentUri is then
                                    // reported below.
                                    if (parentUri == null) {
                                        break;
                                    }
                                }
                            } else
                                parentUri = FileUtils.toDocumentUri(targetUri, acquiredDir);

                            // The path is recorded as failed and skipped; later paths may still
                            // overwrite error.
                            if (parentUri == null) {
                                error = "Error: [SAF CM]" + operationLabel + " child folder uri creation failure";
                                held.add(path);
                                continue;
                            }

                            if (copy) {
                                // perform the file copy
                                error = FileUtils.transferFolderFiles(act, path, parentDir, acquiredDir, targetUri, parentUri, held, prog, state1,
                                        false, false);

                                if (state.aborted) {
                                    break;
                                }
                            } else {
                                // perform the file move
                                error = FileUtils.transferFolderFiles(act, path, parentDir, acquiredDir, targetUri, parentUri, held, prog, state1,
                                        true, sameStorage);

                                if (state.aborted) {
                                    break;
                                }

                                // The source is deleted only when its transfer reported no error.
                                if (error == null) {
                                    // delete source
                                    FileUtils.deleteByRoot(act, path,state1.rootStates);
                                }
                            }

                            // These two messages concern the target as a whole, so the folder loop
                            // ends; the check at the end of the outer loop then ends the batch.
                            if (error != null && (error.equals("Target Folder Not Found") || error.equals("Insufficient Storage")))
                            // these errors are not related to individual files
                            {
                                break;
                            }
                        }
                    } else if (delete) {
                        // Paths are ordered by PathLengthComparator before deletion. Each folder
                        // is emptied of its plain files and then removed itself.
                        Collections.sort(paths, new PathLengthComparator(false));

                        error = null;
                        // delete iteration for root folder
                        deletion:
                        for (File path : paths) {
                            if (state.aborted)
                                break;
                            File[] subFiles = path.listFiles();
                            if (subFiles != null) {
                                // delete iteration for child files
                                for (File subFile : subFiles) {
                                    if (state.aborted)
                                        break deletion;
                                    // Subfolders are not deleted here.
                                    if (subFile.isDirectory())
                                        continue;
                                    // Progress is updated for each file before it is removed.
                                    FileUtils.trackProgress(act, prog, subFile, targetDir, state1.stats);
                                    error = FileUtils.deleteDocument(act, subFile, targetUri, null);
                                    if (error != null) {
                                        // error deleting a file
                                        held.add(subFile);
                                        // A failed file ends this folder's inner loop. The check
                                        // below then records the folder and stops the whole
                                        // deletion.
                                        break;
                                    }
                                }
                            }
                            // Short-circuit: the folder itself is removed only when all its files
                            // went, and its own deletion result is assigned to error.
                            if ((error == null) &&
                                    ((error = FileUtils.deleteDocument(act, path, targetUri, null)) == null))
                            {
                                // the emptied directory was deleted
                                continue;
                            }
                            // failed to delete every file/folder
                            held.add(path);
                            // Stops at the first folder that could not be removed; the remaining
                            // paths are not attempted.
                            break;
                        }
                    } else {
                        // With no operation flag set there is nothing to do for a folder.
                        error = null;
                    }
                } else {
                    // perform the copy/move/delete operation for files
                    FileUtils.trackProgress(act, prog, aFile, targetDir, state1.stats);
                    if (copy) {
                        // Uses targetDir's name, which may have been renamed by the clash handling
                        // above.
                        error = FileUtils.copyDocument(act, aFile, targetFolder, targetUri, null, targetDir.getName());
                    } else if (delete) {
                        error = FileUtils.deleteDocument(act, aFile, targetUri, null);
                    }
                    else if (move) {
                        // The move receives the shared state, including rootStates.
                        error = FileUtils.moveDocument(act, aFile, parentDir, sameStorage, targetUri, null, targetDir.getName(), state1);
                    }
                    else {
                        error = null;
                    }
                    if (error != null) {
                        held.add(aFile);

                        // The two replacement messages match the ones checked at the end of the
                        // loop, so either one ends the batch.
                        if ((copy || move)) {
                            boolean flag = false;
                            if (!targetFolder.exists()) {
                                flag = true;
                                error = "Target Folder Not Found";
                            }

                            if (!flag) // folder is present
                            {
                                if (FileActions.hasEnoughSpace(targetFolder.getAbsolutePath(), aFile)) {
                                    flag = true;
                                    error = "Insufficient Storage";
                                }
                            }
                        }
                    }
                }
            } else {
                // Without document URIs, a delete goes through deleteByRoot unless every root was
                // found writable.
                if (delete) {
                    // check for restricted path
                    if (state.allWritable) {
                        error = FileUtils.transferFile(aFile, targetDir, targetFolder, held, copy, move, delete, activity, progressViews, state);
                    }
                    else {
                        // deleteByRoot picks the access route per root from rootStates; a failed
                        // item is recorded in held here.
                        error = FileUtils.deleteByRoot(activity, aFile, state.rootStates);
                        if (error != null) held.add(aFile);
                    }
                }
                else {
                    // Copies and moves always go through transferFile, which appends failures to
                    // held itself.
                    error = FileUtils.transferFile(aFile, targetDir, targetFolder, held, copy, move, delete, activity, progressViews, state);
                }
            }

            if (processedItems != null) {
                if (!aFile.exists()) // file was successfully processed (deleted or moved)
                    processedItems.add(item);
            }
            // In the noOverwriteSAF case targetDir kept the name of an entry that already existed,
            // so it is not added.
            if (createdDirs != null && !noOverwriteSAF && targetDir.exists()) // entry is present at the target
            {
                createdDirs.add(targetDir);
            }
            if (error != null && (copy || move)) // target folder or insufficient storage error
                if (error.equals("Target Folder Not Found") || error.equals("Insufficient Storage"))
                    break;
        }

        // stop the progress updater
        timer.purge();
        // Cancel stops later runs; an update already posted to the UI thread may still apply.
        timer.cancel();

        // Final copy for the UI runnable; it is the last processed item's error, or null if that
        // item succeeded.
        final String finalError = error;

        // update the UI at the last
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Drops the moved or deleted sources from the listing.
                if (processedItems != null)
                    FileUtils.removeItems(adapter,processedItems);

                if (createdDirs != null) {
                    // Every created entry is placed from the same start index, and a single range
                    // insert then notifies the adapter for all of them.
                    int clipboard = FileUtils.findInsertIndex(activity);
                    for (File dir : createdDirs) {
                        FileItem fileItem = FileUtils.createFileItem(activity, dir);
                        // Lets the inserted entries take part in later selections.
                        fileItem.isSelectable = true;
                        adapter.changeItem(fileItem, clipboard,null);
                    }

                    adapter.notifyItemRangeInserted(clipboard, createdDirs.size());
                }
                progressViews.dialog.dismiss();

                if (adapter.actionMode != null) {
                    adapter.actionMode.finish();
                }
                FileActions.showSelectedCount(adapter);

                // stopped, or everything was deleted without errors
                if (state.aborted || (delete && held.isEmpty())) {
                    return;
                }

                // if folder is already open, no need to reload
                if (held.isEmpty() && targetFolder != null &&
                        targetFolder.getAbsolutePath().equals(activity.getCurrentPath()))
                    return;

                // show the operation result dialog
                String result = delete ? "deleted" :
                        move ? "moved" :
                                copy ? "copied" : "";


                FilerokhFolderActivityS context = activity;
                String error = finalError;


                View dialogView = LayoutInflater.from(context).inflate(R.layout.filerokh_cmd_done_s, null);

                TextView messageTitleView = dialogView.findViewById(R.id.lxfm_cmd_dia_done_title);
                TextView messageView = dialogView.findViewById(R.id.lxfm_cmd_dia_done_text);

                Button openLocButton = dialogView.findViewById(R.id.lxfm_cmd_dia_done_ok);
                TextView orText = dialogView.findViewById(R.id.lxfm_cmd_dia_done_or);
                Button viewListButton = dialogView.findViewById(R.id.lxfm_cmd_dia_done_no);


                // A delete has no target, so there is no location to open.
                if(targetFolder==null) {
                    openLocButton.setVisibility(View.GONE);
                    orText.setVisibility(View.GONE);
                }

                if (error != null) {
                    /* DO NOT CHANGE THE TEXT, USED IN CODE */
                    if (error.equalsIgnoreCase("Target Folder Not Found")) {
                        openLocButton.setVisibility(View.GONE);
                        orText.setVisibility(View.GONE);
                        viewListButton.setVisibility(View.GONE);
                    } else if (error.equalsIgnoreCase("Insufficient Storage")) {
                        orText.setVisibility(View.GONE);
                        viewListButton.setVisibility(View.GONE);
                    }
                }

                // With no failed files there is no list to show.
                if (held.isEmpty()) {
                    orText.setVisibility(View.GONE);
                    viewListButton.setVisibility(View.GONE);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView);
                // Not cancelable, so the dialog closes only through its buttons.
                builder.setCancelable(false);
                builder.setNegativeButton("dismiss", new DismissClickListener());
                final AlertDialog alert = builder.create();

                if (viewListButton.getVisibility() != View.GONE) {

                    // The button opens the list of held files, labelled with the operation's verb.
                    viewListButton.setOnClickListener(new ErrorListClickListener(alert,context,held,result));
                    viewListButton.setText("View files not " + result);
                }

                if (openLocButton.getVisibility() != View.GONE) {
                    // Opens the target folder and closes this dialog.
                    openLocButton.setOnClickListener(new FolderClickListener(alert,targetFolder,context));
                }

                messageTitleView.setText(held.isEmpty() ?
                        "\u2713 SUCCESS"
                        : "SOME ERROR OCCURED");

                // The wording depends only on whether any file was held.
                String msg = held.isEmpty() ? "Files successfully " + result + "."
                        : "Some files not " + result + ".";


                // Appends the last item's error, if any.
                if(error != null)
                    msg += "\n\nERROR : " + error + ".";
                messageView.setText(msg);

                alert.show();
            }
        });
        // END: copy/move/delete operations //
    }

    /**
     * Takes the activity from the adapter; the operation fields are set by the caller before
     * run().
     */
    public FileTransferTask(FileListAdapter fileListAdapter, OperationDialog operationDialog,
                            TransferState transferState) {
        activity = fileListAdapter.activity;
        adapter = fileListAdapter;
        progressViews = operationDialog;
        state = transferState;
    }
}
