/*
 * Loads all download entries off the main thread and sets up the downloads list with them.
 * doInBackground loads saved tasks when DownloadManager.tasks is null, converts each one and sorts
 * them newest first. It also marks the entry to highlight, which is initialId, or the running
 * download's id when initialId is -1. onPostExecute, if the activity is still active, installs the
 * adapter and swipe helper and schedules a scroll to the highlighted entry. It then installs the
 * DownloadMessageHandler.
 */
package app.download;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhActivityS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class LoadEntriesTask extends AsyncTask<Void, Void, ArrayList> {

    /**
     * This is set on the background thread and read in onPostExecute and by ScrollToItemRunnable.
     * -1 means there is nothing to scroll to.
     */
    public int highlightedIndex = -1;
    public final DlrokhActivityS activity;
    public final long initialId;

    public LoadEntriesTask(DlrokhActivityS activity, long initialId) {
        this.activity = activity;
        this.initialId = initialId;
    }

    @Override
    public ArrayList doInBackground(Void... voids) {
        if(DownloadManager.tasks == null) FileUtils.loadSaved(activity);

        ArrayList<DownloadState> entries = new ArrayList<>();

        for (Map.Entry<Long, DownloadInfo> entry : DownloadManager.tasks.entrySet()) {
            entries.add(FileUtils.toState(entry.getValue()));
        }

        if(entries.size() > 1)
            Collections.sort(entries, new EntryComparator(this));

        long targetId = initialId;

        // If findRunningId also yields -1, no entry is marked and highlightedIndex stays -1.
        if(targetId == -1L) targetId = DownloadManager.findRunningId();

        if (targetId != -1L) {
            int index = 0;
            for (DownloadState entry : entries) {
                if (entry.id == targetId) {
                    entry.isHighlighted = true;
                    highlightedIndex = index;
                    break;
                }
                index++;
            }
        }
        return entries;
    }

    @Override
    public void onPostExecute(ArrayList result) {
        super.onPostExecute(result);
        // When the activity is no longer active, the loaded list is dropped and nothing is set up.
        if(activity.active){
            if(result.size() == 0)
                activity.findViewById(R.id.fxdl_dl_info).setVisibility(View.VISIBLE);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            activity.recyclerView.setLayoutManager(mLayoutManager);

            activity.adapter = new DownloadAdapter(activity, result);
            activity.recyclerView.setAdapter(activity.adapter);

            // no drag, swipe left (4) or right (8)
            SwipeCallback simpleItemTouchCallback = new SwipeCallback(0, 12, activity.adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            RecyclerView recyclerView = activity.recyclerView;

            // attach the touch helper to the list
            itemTouchHelper.attachToRecyclerView(recyclerView);

            activity.progressBar.setVisibility(View.GONE);
            if(highlightedIndex != -1)
                activity.recyclerView.postDelayed(new ScrollToItemRunnable(this), 500);

            Looper looper = Looper.getMainLooper();
            // The handler is installed only after activity.adapter is assigned, because
            // handleMessage reads and updates that adapter.
            DlrokhActivityS.handler = new DownloadMessageHandler(this,looper);
        }
    }
}
