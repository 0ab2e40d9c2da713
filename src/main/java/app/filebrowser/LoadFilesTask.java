/*
 * Lists a folder for the storage dialog in the background. doInBackground settles the shared sort
 * order and builds a StorageAdapter over either the storage roots or the folder's subfolders.
 * onPostExecute installs that adapter in the RecyclerView and tags pathView with the folder.
 */
package app.filebrowser;

import android.os.AsyncTask;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.util.ArrayList;

public final class LoadFilesTask extends AsyncTask {

    public final String folder;
    public final StorageDialog owner;

    public LoadFilesTask(StorageDialog owner, String folder) {
        this.owner = owner;
        this.folder = folder;
    }

    @Override
    public Object doInBackground(Object[] voids) {
        // sort order not loaded yet
        if (StorageDialog.sortOrder == -1) {
            StorageDialog.sortOrder = FileUtils.intPref(owner.context, "dir_order_key", -1);
            // fallback
            if (StorageDialog.sortOrder == -1) {
                StorageDialog.sortOrder = 0;
            }
        }
        // root path lists the storage roots
        ArrayList<File> files = folder.equals(FilerokhFolderActivityS.rootPath)
            ? FileUtils.getStorageRoots(owner.context)
            : StorageDialog.listFolders(folder, owner.files, StorageDialog.sortOrder);
        // The adapter is built off the UI thread but attached to the list only in onPostExecute.
        owner.fileAdapter = new StorageAdapter(owner, files);
        // The path tag is set only after this listing, so setFiles could not tell the storage
        // listing from a folder.
        owner.fileAdapter.atRoot = folder.equals(FilerokhFolderActivityS.rootPath);
        return owner.fileAdapter;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        StorageAdapter fileAdapter = (StorageAdapter) o;
        owner.recyclerView.setAdapter(fileAdapter);
        owner.pathView.setTag(folder);
    }
}
