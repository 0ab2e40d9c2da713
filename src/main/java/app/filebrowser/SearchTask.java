/*
 * Filters file names against one query in the background and publishes the matches to the search
 * activity's list. Each task waits 800ms and goes on only if its query is still the activity's
 * lastQuery, so fast typing leaves only the newest task scanning. The result is dropped again if
 * the query changed in the meantime or the activity was destroyed.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import app.ads.FileUtils;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivitySearchS;

import java.io.File;
import java.util.ArrayList;

public final class SearchTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {
    public final FilerokhFolderActivitySearchS activity;
    public final String query;
    public final FilerokhFolderActivityS.InitialState initialState;

    public SearchTask(FilerokhFolderActivitySearchS fa, String query, FilerokhFolderActivityS.InitialState initialState) {
        super();
        this.activity = fa;
        this.query = query;
        this.initialState = initialState;
    }

    @Override
    public ArrayList<FileItem> doInBackground(Void... voids) {
        ArrayList<FileItem> output = null;
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            // Clearing lastQuery on interruption makes the check below fail, so the task returns
            // null.
            activity.lastQuery = null;
        }
        if (query.equals(activity.lastQuery)) {
            ArrayList<File> matched = new ArrayList<>();
            // When dbToken is not -1, the initial state's search results are scanned; otherwise
            // the activity's own file list is scanned. A null source yields an empty list.
            ArrayList<File> source = activity.dbToken != -1 ? initialState.searchResults : activity.files;
            if (source != null) {
                for (File file : source) {
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }
                    String naturalName = file.getName().toLowerCase();
                    if (!naturalName.contains(query)) {
                        continue;
                    }
                    matched.add(file);
                    // Stops after 100 matches; names are lowercased to compare with the query,
                    // which is already lowercase.
                    if (matched.size() >= 100) {
                        //limits to 100
                        break;
                    }
                }
            }
            output = FileUtils.listItems(activity, matched, -1);
        }
        return output;
    }

    @Override
    public void onPostExecute(ArrayList<FileItem> fileItems) {
        super.onPostExecute(fileItems);
        if (activity.destroyed) {
            return;
        }
        // A null result means the query went stale or the wait was interrupted.
        if (fileItems == null) {
            return;
        }
        if (query.equals(activity.lastQuery)) {
            activity.listAdapter.setItems(fileItems);
            activity.listAdapter.notifyDataSetChanged();
            activity.loadProgress.setVisibility(View.GONE);
        }
    }
}//SearchTask
