package app.download;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhActivityS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Builds the download list off the main thread, newest first, finds the entry to highlight, then
 * sets up the list, swiping and the update handler on the main thread.
 */
public final class LoadEntriesTask extends AsyncTask<Void, Void, ArrayList> {

    public int selectedIndex = -1;
    public final DlrokhActivityS activity;
    public final long initialId;

    public LoadEntriesTask(DlrokhActivityS activity, long initialId) {
        this.activity = activity;
        this.initialId = initialId;
    }

    @Override
    public ArrayList doInBackground(Void... voids) {
        // Saved downloads are loaded only when the task map does not exist yet.
        if(DownloadManager.tasks == null) FileUtils.loadSaved(activity);

        ArrayList<DownloadState> entries = new ArrayList<>();

        for (Map.Entry<Long, DownloadInfo> entry : DownloadManager.tasks.entrySet()) {
            entries.add(FileUtils.toState(entry.getValue()));
        }

        // Lists of zero or one entry need no sort.
        if(entries.size() > 1)
            Collections.sort(entries, new EntryComparator(this));

        long targetId = initialId;

        // -1 means no id was given, so the running download is used; -1 again means nothing is
        // selected.
        if(targetId == -1L) targetId = DownloadManager.findRunningId();

        if (targetId != -1L) {
            int index = 0;
            for (DownloadState entry : entries) {
                if (entry.id == targetId) {
                    // The mark stays with the entry; the index is used to scroll to it later.
                    entry.sortTime = true;
                    selectedIndex = index;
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
        // Nothing is set up once the activity is no longer active, including the update handler.
        if(activity.active){
            if(result.size() == 0)
                activity.findViewById(R.id.fxdl_dl_info).setVisibility(View.VISIBLE);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            activity.recyclerView.setLayoutManager(mLayoutManager);

            activity.adapter = new DownloadAdapter(activity, result);
            activity.recyclerView.setAdapter(activity.adapter);

            // no drag, swipe left (4) or right (8)
            SwipeCallback simpleItemTouchCallback = new SwipeCallback(0, 12, activity.adapter);
            b.s.e.j itemTouchHelper = new b.s.e.j(simpleItemTouchCallback);
            RecyclerView recyclerView = activity.recyclerView;

            // attach the touch helper to the list
            RecyclerView attachedView = itemTouchHelper.r_2;
            // If the helper is already on this list nothing changes; otherwise its decoration and
            // listeners are removed from the previous list before being added to this one.
            if (attachedView != recyclerView) {
                if (attachedView != null) {
                    attachedView.removeItemDecoration(itemTouchHelper);
                    itemTouchHelper.r_2.removeOnItemTouchListener(itemTouchHelper.B);
                    itemTouchHelper.r_2.removeOnChildAttachStateChangeListener(itemTouchHelper);
                    for (int i = itemTouchHelper.p.size() - 1; i >= 0; i--) {
                        b.s.e.j.f recoverAnimation = itemTouchHelper.p.get(0);
                        itemTouchHelper.m.a(recoverAnimation.e);
                    }
                    itemTouchHelper.p.clear();
                    itemTouchHelper.x = null;
                    itemTouchHelper.y = -1;
                    itemTouchHelper.a();
                    b.s.e.j.e_2 gestureListener = itemTouchHelper.A;
                    if (gestureListener != null) {
                        gestureListener.a = false;
                        itemTouchHelper.A = null;
                    }
                    if (itemTouchHelper.z != null) {
                        itemTouchHelper.z = null;
                    }
                }
                itemTouchHelper.r_2 = recyclerView;
                if (recyclerView != null) {
                    // The swipe escape velocity limits and touch slop come from the list's own
                    // resources and context, so they scale with screen density.
                    Resources resources = recyclerView.getResources();
                    itemTouchHelper.f = resources.getDimension(b.s.b_2.item_touch_helper_swipe_escape_velocity);
                    itemTouchHelper.g = resources.getDimension(b.s.b_2.item_touch_helper_swipe_escape_max_velocity);
                    itemTouchHelper.q = ViewConfiguration.get(itemTouchHelper.r_2.getContext()).getScaledTouchSlop();
                    itemTouchHelper.r_2.addItemDecoration(itemTouchHelper);
                    itemTouchHelper.r_2.addOnItemTouchListener(itemTouchHelper.B);
                    itemTouchHelper.r_2.addOnChildAttachStateChangeListener(itemTouchHelper);
                    itemTouchHelper.A = itemTouchHelper.new e_2();
                    Context context = itemTouchHelper.r_2.getContext();
                    b.s.e.j.e_2 gestureListener = itemTouchHelper.A;
                    itemTouchHelper.z = new b.i.k.c_2(context, gestureListener);
                }
            }

            activity.progressBar.setVisibility(View.GONE);
            // The scroll runs 500 ms later, after this method has set the new adapter and
            // returned.
            if(selectedIndex != -1)
                activity.recyclerView.postDelayed(new ScrollToItemRunnable(this), 500);

            Looper looper = Looper.getMainLooper();
            // The handler is installed last, once the adapter exists, because its messages change
            // activity.adapter.
            DlrokhActivityS.handler = new DownloadMessageHandler(this,looper);
        }
    }
}
