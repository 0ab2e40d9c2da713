/*
 * Starts a filtered search on each query change in the search screen. Queries are trimmed and
 * lowercased, and an empty query clears the results. Otherwise lastQuery is updated before a new
 * SearchTask runs on the thread pool, which lets SearchTask drop queries that were replaced while
 * it waited.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;
import android.widget.SearchView;

import app.ads.FileUtils;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivitySearchS;

import java.util.ArrayList;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final FilerokhFolderActivitySearchS activity;

    public SearchQueryListener(FilerokhFolderActivitySearchS fa) {
        this.activity = fa;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView itself; results already follow each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Until searchEnabled is set, every change only shows an alert and starts no search.
        if (!activity.searchEnabled) {
            String title = "Alert";
            String message = "Search not ready, please wait for a second or more...";
            FileUtils.showMessage(activity, title, message);
            return false;
        }
        query = query.trim().toLowerCase();
        if (query.equals("")) {
            //View clear call
            activity.loadProgress.setVisibility(View.GONE);
            activity.lastQuery = null;
            activity.listAdapter.setItems(new ArrayList<>());
            activity.listAdapter.notifyDataSetChanged();
            return true;
        }
        activity.lastQuery = query;
        activity.loadProgress.setVisibility(View.VISIBLE);
        SearchTask searchTask = new SearchTask(activity, query, activity.initData);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }
}//onQueryTextListener
