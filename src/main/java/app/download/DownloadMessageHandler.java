/*
 * Applies download updates to the downloads list adapter on the looper it is built with.
 * LoadEntriesTask creates it on the main looper after the adapter exists. Each message carries a
 * DownloadInfo in obj, which is converted to a DownloadState.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.ads.FileUtils;

import com.elbedex.facebook.R;

import java.util.ArrayList;

public class DownloadMessageHandler extends Handler {

    public final LoadEntriesTask task;

    public DownloadMessageHandler(LoadEntriesTask loadEntriesTask, Looper looper) {
        super(looper);
        task = loadEntriesTask;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadInfo info = (DownloadInfo) msg.obj;
        DownloadState entry = FileUtils.toState(info);
        // 10: an entry changed, 11: a new entry was added
        if(msg.what == 10){
            // Entries are searched linearly by id. An update for an id not in the list changes
            // nothing.
            long id = entry.id;
            ArrayList<DownloadState> entries = task.activity.adapter.items;
            int count = entries.size();
            for (int index = 0; index < count; ++index) {
                DownloadState ds = entries.get(index);
                if(ds.id == id){
                    // The new state keeps the old isHighlighted, which marks the entry picked for
                    // scrolling, so an update does not lose that mark.
                    entry.isHighlighted = ds.isHighlighted;
                    entries.set(index, entry);
                    task.activity.adapter.notifyItemChanged(index);
                    return;
                }
            }
        } else if(msg.what == 11){
            // The empty-list info view is hidden before the first entry arrives. New entries go in
            // at position 0, which fits the newest-first order from EntryComparator.
            if(task.activity.adapter.getItemCount() == 0)
                task.activity.findViewById(R.id.fxdl_dl_info).setVisibility(View.GONE);
            task.activity.adapter.updateItems(entry, 0, null);
            task.activity.adapter.notifyItemInserted(0);
        } else super.handleMessage(msg);
    }

}
