/*
 * Lets download list rows be swiped away, with dragging turned off. A swipe removes the entry's
 * task from DownloadManager.tasks, removes the row from the adapter and cancels its notification.
 * getSwipeDirs returns 0 for rows whose task is missing or has a null finalPath.
 */
package app.download;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    public final DownloadAdapter adapter;

    public SwipeCallback(int dragDirs, int swipeDirs, DownloadAdapter adapter) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every drag move, so rows cannot be reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        int position = viewHolder.getAdapterPosition();
        DownloadState item = adapter.getItem(position);
        long downloadId = item.id;
        DownloadManager.tasks.remove(Long.valueOf(downloadId));
        adapter.updateItems(null, position, null);
        adapter.notifyItemRemoved(position);
        // The notification id is derived from the download id, so the notification for the removed
        // entry is the one cancelled.
        int notificationId = DownloadNotification.toNotificationId(downloadId);
        DownloadNotification.cancelNotification(adapter.activity, notificationId);
    }

    // only entries that still have a task with this field set can be swiped
    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        DownloadState item = adapter.getItem(position);
        long downloadId = item.id;
        DownloadInfo info = DownloadManager.tasks.get(downloadId);
        if(info == null || info.finalPath == null) return 0;
        return super.getSwipeDirs(recyclerView, viewHolder);
    }
}
