/*
 * Maps sort menu choices to order codes, stores the new order on the activity and in a static
 * field, and starts a SortFilesTask for the current folder. The task is started only when the
 * choice is known and different from the order in use.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public final class SortMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final FilerokhFolderActivityS activity;
    public final String currentPath;

    public SortMenuListener(FilerokhFolderActivityS activity, String currentPath) {
        this.activity = activity;
        this.currentPath = currentPath;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // 0 = date, 1 = alphabetical, 2 = size
        int newOrder = -1;
        switch (item.getItemId()) {
            case R.id.lxfm_fol_act_sort_alpha:
                newOrder = 1;
                break;
            case R.id.lxfm_fol_act_sort_size:
                newOrder = 2;
                break;
            case R.id.lxfm_fol_act_sort_date:
                newOrder = 0;
                break;
        }
        // Choosing the order already in use does nothing, so the list is not needlessly re-sorted.
        if (newOrder != -1 && newOrder != activity.sortOrder) {
            activity.sortOrder = newOrder;
            FilerokhFolderActivityS.fileOrder = newOrder;
            final FileListAdapter controller = activity.listAdapter;
            final String path = currentPath;
            // Scrolling is stopped before the item list is replaced by the background sort.
            controller.activity.fileList.stopScroll();
            controller.activity.loadProgress.setVisibility(View.VISIBLE);
            new SortFilesTask(controller, newOrder, path)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The click is consumed even when nothing changes.
        return true;
    }
}
