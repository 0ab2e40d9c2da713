/*
 * Finds out in the background which listed items no longer exist on disk, and sorts them into
 * relocated or missing. Relocations come from activity.searchData, a JSON object mapping old
 * absolute paths to new ones, which is read once and then cleared. Back on the UI thread,
 * relocated items get their new file and name, and missing items are removed from the adapter. The
 * action-mode title and the selection count are then refreshed.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check for missing/moved items on the current folder
 */
public final class MissingFilesTask extends AsyncTask<Void, Void, Object> {

    public final FilerokhFolderActivityS activity;
    public FileListAdapter controller;
    /**
     * Filled in descending index order by the backwards scan.
     */
    public ArrayList<Integer> missingIndices = new ArrayList<Integer>();
    public ArrayList<Integer> relocatedIndices = new ArrayList<Integer>();
    /**
     * Old absolute path to new path, taken from searchData.
     */
    public HashMap<String, String> relocatedPaths = new HashMap<String, String>();

    public MissingFilesTask(FilerokhFolderActivityS activity) {
        this.activity = activity;
        controller = activity.listAdapter;
    }

    @Override
    public Object doInBackground(Void... params) {
        ArrayList<FileItem> items = controller.items;
        if (activity.searchData != null) {
            JSONObject json;
            try {
                // A JSON parse error is swallowed, leaving the map with whatever keys were read
                // before the failure.
                json = new JSONObject(activity.searchData);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String oldPath = it.next();
                    relocatedPaths.put(oldPath, json.getString(oldPath));
                }
            } catch (JSONException e) {}
            // Cleared in every case, so the same relocation data is applied only once.
            activity.searchData = null;
        }
        // The scan runs from the last index down so that missingIndices is descending. Removing
        // the highest index first keeps the lower indices still to be removed valid.
        if (items != null) for (int i = items.size() - 1; i > -1; i--) {
            final File file = items.get(i).dirFile;
            if (file.exists()) continue;
            String relocated = relocatedPaths.get(file.getAbsolutePath());
            // An item counts as relocated only if it has a mapping and the target file exists; in
            // every other case it is missing.
            if (relocated == null || !new File(relocated).exists()) {
                missingIndices.add(i);
            } else {
                relocatedIndices.add(i);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        // Skips all UI work once the activity has been destroyed.
        if (activity.destroyed) return;
        activity.loadProgress.setVisibility(View.GONE);
        // Relocations are applied before any removal, while the stored indices still match the
        // list.
        for (Integer i : relocatedIndices) {
            FileItem item = controller.items.get(i);
            String newPath = relocatedPaths.get(item.dirFile.getAbsolutePath());
            item.dirFile = new File(newPath);
            item.path = item.dirFile.getName();
            controller.notifyItemChanged(i);
        }
        for (Integer i : missingIndices) {
            // Passing null appears to take the item out of the adapter's data before the removal
            // is announced.
            controller.changeItem(null, i, null);
            controller.notifyItemRemoved(i);
        }
        if (controller.actionMode != null)
            FileActions.updateActionMode(controller.actionMode, controller);
        FileActions.showSelectedCount(controller);
        // With no selected position left, the remembered state for this folder is dropped.
        if (controller.selectedPosition == -1) {
            controller.savedPaths.remove(activity.getCurrentPath());
        }
    }
}
