/*
 * Static helpers behind the file list: item clicks, multi-selection through an action mode,
 * launching copy and move, and checks on file names and free space. When an action mode is active,
 * a click toggles the item in the adapter's selectedIndexes. Otherwise it opens a folder, a media
 * viewer or an external app and moves the single highlight. beginSelection starts the action mode
 * and feeds the first click, and updateActionMode keeps the title and menu in step, finishing the
 * mode once nothing is selected. startCopyMove either starts a background transfer at once with
 * the mode held in copyMoveMode, or first shows a dialog whose checkboxes choose that mode.
 */
package app.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;

import app.ads.FileUtils;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityExoS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityImageViewerS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivitySearchS;

import java.io.File;

public class FileActions {

    /**
     * The title counts selected entries, with a plural for more than one. Info, rename and share
     * are offered only for a single selection, and share is hidden when that item's selected flag
     * is set. Dropping to zero selected ends the mode.
     */
    public static void updateActionMode(ActionMode mode, FileListAdapter adapter) {
        final int selectedCount = adapter.selectedIndexes.size();
        if (selectedCount > 0) {
            mode.setTitle(selectedCount + " item" + (selectedCount > 1 ? "s" : "") + " selected");
            final MenuItem infoItem = mode.getMenu().findItem(R.id.lxfm_fol_act_info_menu);
            final MenuItem shareItem = mode.getMenu().findItem(R.id.lxfm_fol_act_share_menu);
            final MenuItem renameItem = mode.getMenu().findItem(R.id.lxfm_fol_act_ctx_rename);
            if (selectedCount == 1) {
                infoItem.setVisible(true);
                renameItem.setVisible(true);
                final int selPos = adapter.selectedIndexes.get(0);
                final FileItem item = adapter.items.get(selPos);
                if (item.selected) {
                    shareItem.setVisible(false);
                } else {
                    shareItem.setVisible(true);
                }
            } else if (infoItem.isVisible()) {
                infoItem.setVisible(false);
                shareItem.setVisible(false);
                renameItem.setVisible(false);
            }
        } else {
            mode.finish();
        }
    }

    /**
     * Refuses selection at the root path and returns false. The first call creates the action
     * mode, clearing the adapter's allItems and either unfocusing the search box or calling
     * exitCopyMode when a valid path is set. Every call then toggles the item at position through
     * onItemClicked.
     */
    public static boolean beginSelection(FileListAdapter adapter, int position, FileListAdapter.FileViewHolder holder) {
        final FilerokhFolderActivityS folderAct = adapter.activity;
        if (folderAct.getCurrentPath().equals(FilerokhFolderActivityS.rootPath)) {
            return false;
        }
        if (adapter.actionMode == null) {
            adapter.allItems = null;
            if (folderAct instanceof FilerokhFolderActivitySearchS) {
                ((FilerokhFolderActivitySearchS) folderAct).searchView.clearFocus();
            } else if (folderAct.getValidPath() != null) {
                folderAct.exitCopyMode();
            }
            adapter.actionMode = folderAct.startSupportActionMode(new ActionModeCallback(adapter));
        }
        onItemClicked(adapter, position, holder);
        return true;
    }

    /**
     * Shows the adapter's total itemCount as the action bar title, e.g. "1 item" or "5 items".
     */
    public static void showSelectedCount(FileListAdapter adapter) {
        final int itemCount = adapter.itemCount;
        adapter.activity.getSupportActionBar().setTitle(itemCount + " item" + (itemCount > 1 ? "s" : ""));
    }

    public static void onItemClicked(FileListAdapter adapter, int position, FileListAdapter.FileViewHolder holder) {
        final FilerokhFolderActivityS folderAct = adapter.activity;
        final ActionMode actionMode = adapter.actionMode;
        // In action mode, item.position marks selection: -1 means unselected; otherwise it holds
        // the item's own index, which is also added to selectedIndexes.
        if (actionMode != null) {
            FileItem item = adapter.items.get(position);
            if (item.position == -1) {
                item.position = position;
                adapter.selectedIndexes.add(position);
            } else {
                item.position = -1;
                // Integer.valueOf makes List.remove drop the matching value rather than the
                // element at that index.
                adapter.selectedIndexes.remove(Integer.valueOf(position));
            }
            updateActionMode(actionMode, adapter);
        } else {
            final FileItem item = adapter.items.get(position);
            final File file = item.dirFile;
            adapter.rememberPosition(position, file);
            boolean selActive = true;
            // Items with the selected flag are navigated into in one of three ways. Without
            // initData the folder opens in place through openFolder. A search activity with a
            // valid path is handed the path and finishes. Otherwise a new folder activity is
            // started. With a search cache nothing is opened.
            if (item.selected) {
                if (folderAct.initData == null) {
                    String path = file.getAbsolutePath();
                    boolean lastScroll = false;
                    FileUtils.openFolder(adapter, path, folderAct.getCurrentPath(), lastScroll, null);
                    // Opening in place replaces the list, so the highlight step below is skipped.
                    selActive = false;
                } else if (folderAct.initData.searchCache != null) {
                } else {
                    if (folderAct instanceof FilerokhFolderActivitySearchS) {
                        final FilerokhFolderActivitySearchS searchActivity = (FilerokhFolderActivitySearchS) folderAct;
                        if (searchActivity.getValidPath() != null) {
                            searchActivity.clickedQuery = file.getAbsolutePath();
                            searchActivity.finish();
                            return;
                        }
                    }
                    final Intent intent = new Intent(folderAct, FilerokhFolderActivityS.class);
                    intent.putExtra("dir_path", file.getAbsolutePath());
                    folderAct.startActivity(intent);
                }
            } else {
                final String mime = FileUtils.getMimeType(item.path);
                // Media auto-open applies only with a known mime type and spMediaAuto set to 1.
                // Video and audio go to the player activity and images to the viewer; everything
                // else, including a null mime, falls through to openFile.
                if (mime == null || FilerokhFolderActivityS.spMediaAuto != 1) {

                } else {
                    boolean mediaOpened = true;
                    Intent mediaIntent = null;
                    if (FileUtils.isMimeType(mime, "video", true) || FileUtils.isMimeType(mime, "audio", true)) {
                        mediaOpened = false;
                        mediaIntent = new Intent(folderAct, FilerokhFolderActivityExoS.class);
                    } else if (FileUtils.isMimeType(mime, "image", true)) {
                        mediaOpened = false;
                        mediaIntent = new Intent(folderAct, FilerokhFolderActivityImageViewerS.class);
                    }
                    if (!mediaOpened) {
                        mediaIntent.putExtra("intent_media_file", file.getAbsolutePath());
                        mediaIntent.putExtra("intent_media_mime", mime);
                        folderAct.startActivity(mediaIntent);
                    }
                    selActive = mediaOpened;
                }
                if (selActive) {
                    FileUtils.openFile(folderAct, file, false, holder.itemView, mime);
                }
                // Whatever was opened, a file click always goes on to move the highlight.
                selActive = true;
            }
            if (!selActive) {
                return;
            }
            // The previously highlighted row is cleared only if its index is still below
            // itemCount, since the list may have shrunk; isDirectory serves here as the highlight
            // flag.
            final int lastSel = adapter.selectedPosition;
            if (lastSel != -1 && lastSel < adapter.itemCount) {
                FileItem lastItem = adapter.items.get(lastSel);
                if (lastItem.isDirectory) {
                    lastItem.isDirectory = false;
                    adapter.notifyItemChanged(lastSel);
                }
            }
            adapter.selectedPosition = position;
            item.isDirectory = true;
        }
        // Only the clicked row is redrawn here; the old highlighted row was refreshed above.
        adapter.notifyItemRangeChanged(position, 1);
    }

    /**
     * Selects every item. Index 0 is left unmarked and then passed to beginSelection, whose click
     * toggle marks it and starts the action mode if needed, so all items end up selected. Returns
     * early when the selection already covers itemCount.
     */
    public static void selectAllItems(FileListAdapter adapter) {
        if (adapter.selectedIndexes.size() == adapter.itemCount) {
            return;
        }
        adapter.selectedIndexes.clear();
        int posFirst = -1;
        for (int i = 0; i < adapter.itemCount; ++i) {
            final FileItem item = adapter.items.get(i);
            if (i == 0) {
                item.position = -1;
                posFirst = i;
                continue;
            }
            item.position = i;
            adapter.selectedIndexes.add(i);
        }
        adapter.notifyDataSetChanged();
        if (posFirst != -1) {
            beginSelection(adapter, posFirst, null);
        }
    }

    /**
     * With a stored mode of 0, 1 or 2 and a copyMoveModeParam other than 1, the transfer starts at
     * once on a new thread; otherwise the options dialog is shown first. Types "cp_copy" and
     * "cp_move" mark a transfer from the current selection. Any type ending in "copy" copies; all
     * others move.
     */
    public static void startCopyMove(File file, FileListAdapter adapter, String type, int copyMoveModeParam, Uri targetUri) {
        FilerokhFolderActivityS folderAct = adapter.activity;
        int copyMoveMode = FilerokhFolderActivityS.copyMoveMode;
        boolean dialogEnabled = (copyMoveMode == 0) | (copyMoveMode == 1) | (copyMoveMode == 2);

        if (dialogEnabled && copyMoveModeParam != 1) {
            TransferState state = new TransferState();
            OperationDialog progressDialog = new OperationDialog(folderAct, file, type, state);
            FileTransferTask runnable = new FileTransferTask(adapter, progressDialog, state);
            copyMoveMode = FilerokhFolderActivityS.copyMoveMode;
            boolean isCopyFromSelection = true;
            if (!type.equals("cp_copy") && !type.equals("cp_move")) {
                isCopyFromSelection = false;
            }
            if (type.endsWith("copy")) {
                runnable.fromSelection = isCopyFromSelection;
                runnable.targetUri = targetUri;
                runnable.copy = true;
                runnable.targetFolder = file;
                runnable.mode = copyMoveMode;
            } else {
                runnable.fromSelection = isCopyFromSelection;
                runnable.targetUri = targetUri;
                runnable.move = true;
                runnable.targetFolder = file;
                runnable.mode = copyMoveMode;
            }
            new Thread(runnable).start();
            return;
        }

        String title = type.endsWith("copy") ? "Copy Options" : "Move Options";
        FilerokhFolderActivityS activity = adapter.activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.filerokh_cm_dia_s, null);
        ((TextView) dialogView.findViewById(R.id.lxfm_fol_act_cm_title)).setText(title);
        CheckBox replaceBox = (CheckBox) dialogView.findViewById(R.id.lxfm_fol_act_cm_replace);
        CheckBox keepBox = (CheckBox) dialogView.findViewById(R.id.lxfm_fol_act_cm_keep);
        CheckBox noneBox = (CheckBox) dialogView.findViewById(R.id.lxfm_fol_act_cm_none);
        CheckBox askBox = (CheckBox) dialogView.findViewById(R.id.lxfm_fol_act_cm_ask);

        final CheckBox[] allBoxes = {replaceBox, keepBox, noneBox};
        // Pre-checks the box that matches the stored mode: 0 replace, 1 keep, 2 none; any other
        // value leaves all three unchecked.
        int modeInt = FilerokhFolderActivityS.copyMoveMode;
        if (modeInt != 0) {
            if (modeInt == 1) {
                keepBox.setChecked(true);
            } else if (modeInt == 2) {
                noneBox.setChecked(true);
            }
        } else {
            replaceBox.setChecked(true);
        }
        if (FilerokhFolderActivityS.copyMoveAsk == 1) {
            askBox.setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        DialogCancelListener cancelListener = new DialogCancelListener();
        builder.setNegativeButton("Cancel", cancelListener);
        // Confirm gets no listener here; the dialog, the boxes and the transfer arguments go to
        // CopyMoveOnShowListener, which is attached to run when the dialog is shown.
        builder.setPositiveButton("Confirm", null);
        final AlertDialog dialog = builder.create();

        // Each box gets the shared array, so a click on one unchecks the other two.
        for (CheckBox box : allBoxes) {
            box.setOnClickListener(new ExclusiveCheckListener(allBoxes, folderAct, box));
        }
        askBox.setOnCheckedChangeListener(new AskCheckedListener(folderAct));
        dialog.setOnShowListener(new CopyMoveOnShowListener(dialog, allBoxes, folderAct, file, adapter, type, targetUri));
        dialog.show();
    }

    /**
     * Counts how many columns of the given pixel width fit across the screen, capped at 3:
     * 1080/300 gives 3, 1080/400 gives 2, and a width wider than the screen gives 0.
     */
    public static int calculateColumns(Context context, int width) {
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int count = (int) ((float) screenW / width);
        return Math.min(count, 3);
    }

    /**
     * Builds a name that does not exist yet by adding a counter before the extension. A blank or
     * null name becomes "file", and an existing "(n)" suffix is stripped first, so "photo(3).jpg"
     * starts from "photo(1).jpg" and moves to "photo(2).jpg" and upward until one is free.
     */
    public static File nextAvailableFile(File dir, String name) {
        name = name == null || (name = name.trim()).equals("") ? "file" : name;
        String ext = "";
        int dotPos = name.lastIndexOf(".");
        if (dotPos != -1) {
            ext = name.substring(dotPos);
            name = name.substring(0, dotPos);
        }
        name = name.replaceAll("\\(\\d*\\)$", "");
        File newFile = new File(dir, name + "(1)" + ext);
        if (!newFile.exists()) {
            return newFile;
        }
        int count = 1;
        // The loop first rechecks "(1)", already known to exist, before moving on to "(2)".
        do {
            newFile = new File(dir, name + "(" + count + ")" + ext);
            ++count;
        } while (newFile.exists());
        return newFile;
    }

    // Returns true when the storage root holding the path has less usable space than the file needs
    public static boolean hasEnoughSpace(String availablePath, File file) {
        File availableFile = null;
        // The first storage root that prefixes the path is used; with no match the method returns
        // false.
        for (String targetPath : SafUtils.storageRoots) {
            if (!availablePath.startsWith(targetPath)) {
                continue;
            }
            availableFile = new File(targetPath);
            break;
        }
        boolean hasSpace = false;
        if (availableFile != null && availableFile.getUsableSpace() < file.length()) {
            hasSpace = true;
        }
        return hasSpace;
    }

}
