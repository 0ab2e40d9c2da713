package app.download;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-remove for download rows; no drag direction is enabled.
 */
public final class SwipeCallback extends b.s.e.j.g {

    public final DownloadAdapter adapter;

    public SwipeCallback(int dragDirs, int swipeDirs, DownloadAdapter adapter) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
    }

    @Override
    public boolean a(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        return false;
    }

    /**
     * The task leaves the map before the row leaves the adapter, and the download's notification
     * is cancelled using the id from toNotificationId.
     */
    @Override
    public void a(RecyclerView.d0 viewHolder, int swipeDir) {
        int position = viewHolder.k();
        DownloadState item = adapter.getItem(position);
        long downloadId = item.id;
        DownloadManager.tasks.remove(Long.valueOf(downloadId));
        adapter.updateItems(null, position, null);
        adapter.e(position);
        int notificationId = DownloadNotifications.toNotificationId(downloadId);
        DownloadNotifications.cancelNotification(adapter.activity, notificationId);
    }

    // only entries that still have a task with this field set can be swiped
    @Override
    public int c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        int position = viewHolder.k();
        DownloadState item = adapter.getItem(position);
        long downloadId = item.id;
        DownloadInfo info = DownloadManager.tasks.get(downloadId);
        // Returning 0 allows no direction, so such rows cannot be swiped.
        if(info == null || info.thumbnailUrl == null) return 0;
        return super.c(recyclerView, viewHolder);
    }
}
