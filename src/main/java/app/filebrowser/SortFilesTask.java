/*
 * Re-sorts the adapter's items in the background with a chosen order and stores that order as a
 * preference. It then loads the result on the UI thread, but only if the user is still in the same
 * folder.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import app.ads.FileUtils;

import java.util.ArrayList;

public final class SortFilesTask extends AsyncTask<Void, Void, Object> {

    public final FileListAdapter controller;
    public final int sortOrder;
    public final String folderPath;

    public SortFilesTask(FileListAdapter controller, int sortOrder, String folderPath) {
        this.controller = controller;
        this.sortOrder = sortOrder;
        this.folderPath = folderPath;
    }

    @Override
    public Object doInBackground(Void... params) {
        // The order is saved before sorting, so it persists even if the result is later thrown
        // away.
        FileUtils.intPref(controller.activity, "file_order_key", sortOrder);
        ArrayList<FileItem> selected = new ArrayList<FileItem>();
        ArrayList<FileItem> normal = new ArrayList<FileItem>();
        for (FileItem item : controller.items) {
            // Items whose files no longer exist are dropped from the new list.
            if (!item.dirFile.exists()) continue;
            if (item.selected) {
                selected.add(item);
            } else {
                normal.add(item);
            }
        }
        FileUtils.sortItems(selected, sortOrder);
        FileUtils.sortItems(normal, sortOrder);
        // Items with the selected flag set always come first, each group sorted by the same order.
        selected.addAll(normal);
        // Get the new selected position; the adapter's own is left to the UI thread
        int selectedPosition = -1;
        final int size = selected.size();
        for (int i = 0; i < size; i++) {
            // The new selected position is the index of the first directory, for example 2 if
            // indices 0 and 1 are plain files, or -1 if there is no directory.
            if (selected.get(i).isDirectory) {
                selectedPosition = i;
                break;
            }
        }
        if (selectedPosition == -1) {
            controller.savedPaths.remove(folderPath);
        }
        return selected;
    }

    @Override
    public void onPostExecute(Object itemList) {
        super.onPostExecute((ArrayList<FileItem>) itemList);
        // The result is thrown away if the activity is gone or the user has moved to another
        // folder since the task started.
        if (!controller.activity.destroyed && controller.activity.getCurrentPath().equals(folderPath)) {
            controller.activity.loadProgress.setVisibility(View.GONE);
            controller.loadItems((ArrayList<FileItem>) itemList);
            controller.notifyDataSetChanged();
        }
    }
}
