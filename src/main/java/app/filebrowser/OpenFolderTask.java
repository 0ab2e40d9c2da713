/*
 * Loads a folder listing on a background thread and applies it to the file list only if the
 * activity is still alive and that folder is still the one being shown. doInBackground picks the
 * source of entries and then tries to restore a saved selected row from controller.savedPaths.
 * onPostExecute then runs on the UI thread. It swaps the items into the adapter, rebuilds the
 * layout manager when the view type changes, restores the scroll state and updates the path bar.
 * Both halves read and change shared state held on the adapter and its activity.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Open folder in the background and then update the UI if the folder, whose data loaded, is the user's active view.
 */
public final class OpenFolderTask extends AsyncTask<Void, Void, Object> {

    /**
     * Loads a folder's contents off the UI thread.
     */
    public final FileListAdapter controller;
    /**
     * -1 means no saved row was matched. It is set in doInBackground and read in onPostExecute,
     * which always runs after it.
     */
    public int selectedIndex = -1;
    public String currentPath;
    /**
     * When non-null, these entries are listed instead of reading folderPath from storage.
     */
    public final ArrayList files;
    public final String folderPath;
    public final String previousPath;
    /**
     * When true, the list is made visible after loading; when false its visibility is left as it
     * was.
     */
    public final boolean showRecycler;

    public OpenFolderTask(FileListAdapter controller, ArrayList files, String folderPath, boolean showRecycler, String previousPath) {
        // Captured at construction, so the saved-entry and scroll-state lookups use the path open
        // when the task was created.
        this.currentPath = controller.activity.getCurrentPath();
        this.controller = controller;
        this.files = files;
        this.folderPath = folderPath;
        this.showRecycler = showRecycler;
        this.previousPath = previousPath;
    }

    @Override
    public Object doInBackground(Void... params) {
        FilerokhFolderActivityS activity = controller.activity;
        final int sortMode = activity.sortOrder;
        final ArrayList<FileItem> itemList;
        // There are three sources. An explicit file list is sorted by the activity's sort order.
        // The root path, compared ignoring case, maps to FileUtils' default root with sort mode
        // -1. Any other path lists that folder itself.
        if (files != null) {
            itemList = FileUtils.listItems(activity, files, sortMode);
        } else if (folderPath.equalsIgnoreCase(FilerokhFolderActivityS.rootPath)) {
            itemList = FileUtils.listFolder(controller.activity, FileUtils.getDefaultRoot(controller.activity), -1);
        } else {
            itemList = FileUtils.listFolder(controller.activity, folderPath, sortMode);
        }
        // Check if we have to restore the selected position manually.
        String path = controller.savedPaths.get(currentPath);
        if (path != null) {
            // Saved format is "folder<|ph|>index". Pattern.quote stops '|' acting as regex
            // alternation. For example, "/sdcard/DCIM<|ph|>3" restores index 3 only if item 3
            // still has that path.
            String[] split = path.split(Pattern.quote("<|ph|>"));
            String savedFolder = split[0];
            // Assumes the entry holds the separator followed by a numeric index.
            int position = Integer.valueOf(split[1]);
            // The bound check keeps an index saved for a longer listing from reading past the end
            // of this one.
            if (position < itemList.size()) {
                FileItem item = itemList.get(position);
                if (item.dirFile.getPath().equals(savedFolder)) { // Sanity check
                    selectedIndex = position;
                    item.isDirectory = true;
                }
            }
            // The saved entry no longer matches, so clear it
            if (selectedIndex == -1) {
                controller.savedPaths.remove(currentPath);
            }

        }
        // Returned as Object; onPostExecute casts it back to ArrayList<FileItem>.
        return itemList;
    }

    @Override
    public void onPostExecute(Object itemList) {
        super.onPostExecute((ArrayList<FileItem>) itemList);
        // The result is dropped when the activity is destroyed or the user has moved to another
        // folder, so a slow load cannot overwrite a newer view.
        if (!controller.activity.destroyed && controller.activity.getCurrentPath().equals(folderPath)) {
            // Read before loadItems, so this is the view type of the list being replaced. The
            // layout manager is only rebuilt when it differs from the target.
            final int layout = controller.getItemViewType(0);
            controller.activity.loadProgress.setVisibility(View.GONE);
            controller.loadItems((ArrayList<FileItem>) itemList);
            // The empty-folder text shows only when the adapter ends up with no items.
            if (controller.activity.infoText != null)
                controller.activity.infoText.setVisibility(controller.itemCount == 0 ? View.VISIBLE : View.GONE);
            if (selectedIndex != -1) {
                controller.selectedPosition = selectedIndex;
            }
            // Clear all contextual modes
            if (controller.actionMode != null) controller.actionMode.finish();
            LinearLayoutManager layoutManager;
            // Special folders always use a linear list, which corresponds to view type 1. Other
            // folders use a grid whose column count comes from gridWidth. The grid is rebuilt only
            // when the old view type differs from activity.layoutMode.
            if (controller.isSpecialFolder) {
                if (layout != 1)
                    controller.activity.fileList.setLayoutManager(layoutManager = new LinearLayoutManager(controller.activity));
            } else {
                if (layout != controller.activity.layoutMode)
                    controller.activity.fileList.setLayoutManager(
                            layoutManager = new GridLayoutManager(controller.activity, FileActions.calculateColumns(controller.activity, FilerokhFolderActivityS.gridWidth)));
            }
            // A full refresh after any layout manager change, so every row binds with the current
            // layout.
            controller.notifyDataSetChanged();
            FileActions.showSelectedCount(controller);
            if (showRecycler) controller.activity.fileList.setVisibility(View.VISIBLE);
            // The path bar changes only when a different folder was open before; a null
            // previousPath skips it.
            if (previousPath != null && !folderPath.equals(previousPath)) {
                FileUtils.onFolderLoaded(controller.activity, folderPath);
            }
            // Restores the saved scroll state for this path, or starts at the top.
            Parcelable parcelable = controller.scrollStates.get(currentPath);
            if (parcelable != null) {
                // Uses whichever layout manager is now set, which may be the one just created
                // above.
                controller.activity.fileList.getLayoutManager().onRestoreInstanceState(parcelable);
            } else {
                controller.activity.fileList.scrollToPosition(0);
            }
            controller.activity.updateWarning();
        }
    }
}
