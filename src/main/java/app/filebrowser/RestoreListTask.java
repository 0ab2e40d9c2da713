/*
 * A null folder re-sorts the adapter's current files with sortKey and finds the old selection by
 * its path. A non-null folder is relisted, or the storage roots are listed for rootPath, and a
 * saved path<|ph|>index entry is checked. onPostExecute applies the list only if the dialog still
 * shows the same path. It then sets the selection and, for folder listings, the path text and
 * saved scroll state.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Reloads the file list in the background and restores the selected item
 * and the scroll position.
 */
public final class RestoreListTask extends AsyncTask {
    public final StorageDialog owner;
    public final String fileType, folder;
    public final int sortKey;
    // key to lookup scrollStates map in fileAdapter
    public String scrollKey;
    /**
     * Stays -1 when nothing can be restored, which also removes the saved entry below.
     */
    public int restoredPosition = -1;

    public RestoreListTask(StorageDialog owner, int sortKey,
                           String folder, String fileType) {
        this.owner = owner;
        this.sortKey = sortKey;
        this.folder = folder;
        this.fileType = fileType;
        // path at the time the task was created
        this.scrollKey = owner.getCurrentPath();
    }

    @Override
    public Object doInBackground(Object[] voids) {
        // sort order chosen from the menu
        if (sortKey != -1) {
            FileUtils.intPref(owner.context, "dir_order_key", sortKey);
        }
        ArrayList<File> result;
        if (folder == null) {
            result = new ArrayList<>(owner.fileAdapter.files);
            StorageDialog.sortFiles(result, sortKey);
            // look up the previously selected path in the newly sorted list
            int index = owner.fileAdapter.selectedIndex;
            // The old index is turned into a path because sorting may move the file. For example,
            // selected index 2 may land at 0 after the re-sort, which gives restoredPosition 0.
            if (index != -1 && index < owner.fileAdapter.itemCount) {
                File selected = owner.fileAdapter.files.get(index);
                String path = selected.getPath();
                for (int i = 0, size = result.size(); i < size; i++) {
                    selected = result.get(i);
                    if (path.equals(selected.getPath())) {
                        restoredPosition = i;
                        break;
                    }
                }
            }
        } else {
            result = folder.equals(FilerokhFolderActivityS.rootPath)
                ? FileUtils.getStorageRoots(owner.context)
                : StorageDialog.listFolders(folder, owner.files, sortKey);
            String positionData = owner.fileAdapter.selectedPaths.get(scrollKey);
            if (positionData != null) {
                // The entry is split on the literal separator. For example, /sdcard/Movies<|ph|>4
                // restores 4 only if result[4] still has that path, so a new folder that shifted
                // it to 5 cancels the restore.
                String[] pattern = positionData.split(Pattern.quote("<|ph|>"));
                String selectedPath = pattern[0];
                int index = Integer.valueOf(pattern[1]);
                if (index < result.size()) {
                    File selected = result.get(index);
                    if (selected.getPath().equals(selectedPath)) {
                        restoredPosition = index;
                    }
                }
            }
        }
        // An entry that no longer matches is dropped, so later tasks do not try it again.
        if (restoredPosition == -1) {
            owner.fileAdapter.selectedPaths.remove(scrollKey);
        }
        return result;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        ArrayList<File> result = (ArrayList<File>) o;
        // only update when user still on same dir
        boolean sameDir = folder != null
            ? owner.getCurrentPath().equals(folder) : owner.getCurrentPath().equals(fileType);

        if (sameDir) {
            owner.fileAdapter.setFiles(result);
            if (restoredPosition != -1) {
                owner.fileAdapter.selectedIndex = restoredPosition;
            }
            owner.fileAdapter.notifyDataSetChanged();
            if (folder != null) {
                // set path
                owner.pathView.setText(folder);
                // restore position of incoming list
                LinearLayoutManager lManager = (LinearLayoutManager) owner.recyclerView.getLayoutManager();
                // Scroll state is kept per path; when there is none, the list scrolls to the top
                // so the previous folder's offset is not carried over.
                Parcelable finalData = owner.fileAdapter.scrollStates.get(scrollKey);
                if (finalData != null) {
                    lManager.onRestoreInstanceState(finalData);
                } else {
                    owner.recyclerView.scrollToPosition(0);
                }
            }
        }
    }
}
