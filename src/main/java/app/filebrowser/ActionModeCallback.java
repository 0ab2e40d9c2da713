/*
 * Runs the contextual action bar shown while list items are selected, acting on the
 * FileListAdapter passed in: select all, copy or move, rename, share, delete, info. Most actions
 * read the first index in controller.selectedIndexes, look up that FileItem and go on only if the
 * item's position field still equals that index. When the mode closes, onDestroyActionMode resets
 * every selected item's position to -1, empties selectedIndexes and sets controller.actionMode to
 * null.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;

import app.ads.FileUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;

public final class ActionModeCallback implements ActionMode.Callback {

    /**
     * Shared adapter state read and changed by every callback: selection indexes, items, the
     * owning activity and the current action mode.
     */
    public final FileListAdapter controller;

    public ActionModeCallback(FileListAdapter controller) {
        this.controller = controller;
    }

    // Inflates the contextual menu
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.filerokh_context_s, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed, so nothing is redrawn
        // here.
        return false;
    }

    // Handles a click on a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        String path;
        FileItem data;
        int position;
        switch (item.getItemId()) {
            case R.id.lxfm_fol_act_ctx_all:
                // Select-all runs only while some item is still unselected; with all items already
                // selected the click returns false and is left unconsumed.
                if (controller.selectedIndexes.size() != controller.itemCount) {
                    FileActions.selectAllItems(controller);
                } else {
                    return false;
                }
                return true;
            case R.id.lxfm_fol_act_ctx_copy:
            case R.id.lxfm_fol_act_ctx_move:
                // Copy and move share one entry point, and the boolean tells them apart: true for
                // move, false for copy.
                FileUtils.beginCopyMove(controller, item.getItemId() == R.id.lxfm_fol_act_ctx_move);
                return true;
            case R.id.lxfm_fol_act_ctx_rename:
                if (controller.selectedIndexes.size() > 0) {
                    position = controller.selectedIndexes.get(0);
                    data = controller.items.get(position);
                    // A selected item keeps its own list index in position, and unselected ones
                    // hold -1. A mismatch means the item at this index is no longer the selected
                    // one, so the action is dropped but the click is still consumed.
                    if (data.position != position) return true;
                    if (controller.activity.initData != null && controller.activity.initData.searchCache != null) {
                        FileUtils.showMessage(controller.activity, "GROUP RENAME DIA", "Commented");
                    } else {
                        StorageDialog.showCreateFolderDialog(controller.activity, null, controller.activity.getCurrentPath(), data);
                    }
                }
                return true;
            case R.id.lxfm_fol_act_share_menu:
                if (controller.selectedIndexes.size() > 0) {
                    position = controller.selectedIndexes.get(0);
                    data = controller.items.get(position);
                    if (data.position != position) return true;
                    // Opened with share set to true and the MIME type guessed from the item's
                    // path.
                    File f = data.dirFile;
                    String mime = FileUtils.getMimeType(data.path);
                    FileUtils.openFile(controller.activity, f, true, null, mime);
                }
                return true;
            case R.id.lxfm_fol_act_delete_menu: {
                FilerokhFolderActivityS activity = controller.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("DELETE");
                builder.setMessage("Selected item/s will be deleted.");
                CancelClickListener cancelListener = new CancelClickListener();
                builder.setNegativeButton("Cancel", cancelListener);
                // The confirm button gets no listener here; the show listener receives the dialog
                builder.setPositiveButton("Confirm", null);
                AlertDialog dialog = builder.create();
                // The listener gets the dialog itself along with the activity and adapter, because
                // the dialog's buttons can only be reached after show().
                dialog.setOnShowListener(new DeleteDialogShowListener(dialog, activity, controller));
                dialog.show();
                return true;
            }
            case R.id.lxfm_fol_act_info_menu:
                if (controller.selectedIndexes.size() > 0) {
                    position = controller.selectedIndexes.get(0);
                    data = controller.items.get(position);
                    if (data.position != position) return true;
                    path = "File=" + data.path;
                    final String mime = FileUtils.getMimeType(data.path);
                    boolean audio = false;
                    // An item with its selected flag set is labelled "Folder=" instead of "File=";
                    // it takes the background path just as audio and video files do.
                    if (data.selected) {
                        audio = true;
                        path = path.replaceFirst("File", "Folder");
                    } else if (mime != null && (mime.startsWith("audio") || mime.startsWith("video"))) {
                        audio = true;
                    }
                    // Folders and media files gather their info in the background
                    if (audio) {
                        controller.activity.loadProgress.setVisibility(View.VISIBLE);
                        // The progress bar is shown first; the background task gets the labelled
                        // path, for example "Folder=Music", plus the adapter and the item.
                        new FolderInfoTask(path, controller, data)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // Other files build their info text at once on the UI thread and show it
                        // straight away.
                        path = FileUtils.buildInfo(path, controller, data);
                        FileUtils.showInfoDialog(controller.activity, "Info", path);
                    }
                }
                return true;
        }
        // Unknown item IDs fall through here, so the click is not consumed.
        return false;
    }

    // Clears the selection when the action mode ends
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        FileItem item;
        // Only items still marked as selected are reset and redrawn, which avoids needless
        // notifyItemChanged calls.
        for (int index : controller.selectedIndexes) {
            item = controller.items.get(index);
            if (item.position != -1) {
                item.position = -1;
                controller.notifyItemChanged(index);
            }
        }
        controller.selectedIndexes.clear();
        // hideCopyPanel runs only when allItems is null.
        if (controller.allItems == null) {
            controller.activity.hideCopyPanel();
        }
        // Clearing this lets code such as MissingFilesTask know that no action mode is open and
        // skip updating it.
        controller.actionMode = null;
    }
}
