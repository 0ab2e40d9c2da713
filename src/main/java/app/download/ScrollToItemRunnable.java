package app.download;

/**
 * Scrolls the list to the entry the task picked; it is posted only when highlightedIndex is not -1.
 */
public class ScrollToItemRunnable implements Runnable {

    public final LoadEntriesTask task;

    public ScrollToItemRunnable(LoadEntriesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.recyclerView.smoothScrollToPosition(task.highlightedIndex);
    }
}
