/*
 * Drives the downloads screen. LoadEntriesTask fills the adapter in the background. The user can
 * then select rows, delete them with their files, clear finished entries, or act on one row
 * through its popup. Each row change pairs adapter.updateItems with a notify call at the same
 * position, so the view stays in step with the list. DownloadManager.tasks is the shared map from
 * download id to DownloadInfo that the popup actions and clearing read and change.
 */
package com.elbedex.facebook.rokhdl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;
import app.download.BulkDeleteTask;
import app.download.DownloadAdapter;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.download.DownloadMessageHandler;
import app.download.DownloadNotification;
import app.download.DownloadState;
import app.download.InfoListAdapter;
import app.download.LoadEntriesTask;
import app.download.SaveEntryTask;
import app.download.PopupPosition;

import com.elbedex.facebook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The downloads list. LoadEntriesTask fills it and installs handler, through which the engine
 * updates the rows while the screen is open. The entries of a row's popup call the popup* methods
 * (android:onClick in dlrokh_rv_popup_s), which act on pendingPopup.
 */
public class DlrokhActivityS extends AppCompatActivity {

    /**
     * Shared by all instances; onDestroy clears it only when it belongs to the instance being
     * destroyed.
     */
    public static Handler handler;

    public RecyclerView recyclerView;
    public DownloadAdapter adapter;
    public ProgressBar progressBar;
    public Menu menu;
    /**
     * Set while a row's popup is open; takePopupInfo reads it and clears it.
     */
    public PopupPosition pendingPopup;
    /**
     * True from onCreate until onDestroy.
     */
    public boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlrokh_activity_s);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Downloads");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = findViewById(R.id.fxdl_act_rv);
        progressBar = findViewById(R.id.fxdl_act_progress);
        active = true;
        // The id extra is passed on as given, or -1 when absent.
        new LoadEntriesTask(this, getIntent().getLongExtra("intent_dl_id", -1L)).execute();
    }

    @Override
    protected void onDestroy() {
        active = false;
        // Another instance may have installed its own handler already.
        if (handler instanceof DownloadMessageHandler && ((DownloadMessageHandler) handler).task.activity == this) {
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dlrokh_activity_s, menu);
        this.menu = menu;
        // Delete starts hidden.
        menu.findItem(R.id.fxdl_act_menu_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Until loading has set the adapter, only Up is handled here.
        if (adapter == null) {
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.fxdl_act_menu_delete) {
            // An empty selection does nothing. The selection is copied so that later changes to it
            // do not alter what the dialog will delete.
            if (!adapter.selectedPositions.isEmpty()) {
                DlrokhDiaS.confirmDelete(adapter, -1, new ArrayList<Integer>(adapter.selectedPositions));
            }
            return true;
        }
        if (id == R.id.fxdl_act_menu_select) {
            selectAll();
            return true;
        }
        if (id == R.id.fxdl_act_menu_clear) {
            clearCompleted();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A hidden Select item is taken to mean selection mode, so back leaves that mode instead
        // of the screen.
        if (adapter != null && menu != null && !menu.findItem(R.id.fxdl_act_menu_select).isVisible()) {
            adapter.exitSelectionMode();
            return;
        }
        super.onBackPressed();
    }

    /** Selects every row that is not in progress; nothing when there is none. */
    public void selectAll() {
        // any records whether a row was added during this call. Selection mode is entered only
        // before the first added row, and only when nothing was already selected, so it never
        // starts twice. Example: rows 0 running and 1, 2 done with none selected: the mode starts
        // at row 1, then rows 1 and 2 are added.
        boolean any = false;
        for (int i = 0; i < adapter.items.size(); i++) {
            DownloadState state = adapter.items.get(i);
            if (!state.inProgress && !adapter.selectedPositions.contains(Integer.valueOf(i))) {
                if (!any && adapter.selectedPositions.isEmpty()) {
                    adapter.enterSelectionMode();
                }
                any = true;
                adapter.selectedPositions.add(Integer.valueOf(i));
                state.isSelected = true;
                adapter.notifyItemChanged(i);
            }
        }
    }

    /** Removes the selected rows and deletes their downloads with their files. */
    public void deleteSelected(ArrayList<Integer> positions) {
        // Removal runs from the highest position down, so each removal leaves the lower positions
        // still to remove unchanged. Example: positions [1, 3] remove 3 and then 1; removing 1
        // first would shift the old row 3 to position 2.
        ArrayList<Integer> sorted = new ArrayList<Integer>(positions);
        Collections.sort(sorted, Collections.<Integer>reverseOrder());
        ArrayList<Long> ids = new ArrayList<Long>();
        for (Integer position : sorted) {
            // Positions past the current end of the list are skipped.
            if (position.intValue() < adapter.getItemCount()) {
                ids.add(Long.valueOf(adapter.getItem(position.intValue()).id));
                adapter.updateItems(null, position.intValue(), null);
                adapter.notifyItemRemoved(position.intValue());
            }
        }
        showEmptyNotice();
        // Rows are gone from the list before the background task removes the downloads and their
        // files.
        new BulkDeleteTask(ids.size(), ids, this).execute(new Void[0]);
    }

    /** Takes the completed downloads off the list; their files stay. */
    public void clearCompleted() {
        // Counts down for the same reason as deleteSelected. Entries with a finalPath count as
        // completed. They leave tasks and the list and lose their notification, while nothing here
        // touches their files.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            long id = adapter.getItem(i).id;
            DownloadInfo info = DownloadManager.tasks.get(Long.valueOf(id));
            if (info != null && info.finalPath != null) {
                DownloadManager.tasks.remove(Long.valueOf(id));
                adapter.updateItems(null, i, null);
                adapter.notifyItemRemoved(i);
                DownloadNotification.cancelNotification(this, DownloadNotification.toNotificationId(id));
            }
        }
        showEmptyNotice();
    }

    public void showEmptyNotice() {
        if (adapter != null && adapter.getItemCount() == 0) {
            // Only shows the notice; nothing here hides it again.
            findViewById(R.id.fxdl_dl_info).setVisibility(View.VISIBLE);
        }
    }

    /** Puts the row of the info back from its current state. */
    public void refreshRow(int position, DownloadInfo info) {
        // Builds a fresh row state from info but keeps the old row's isHighlighted.
        DownloadState state = FileUtils.toState(info);
        state.isHighlighted = adapter.getItem(position).isHighlighted;
        adapter.items.set(position, state);
        adapter.notifyItemChanged(position);
    }

    /** Closes the popup and gives the info of its row, or null. */
    public DownloadInfo takePopupInfo() {
        // The popup is dismissed and forgotten before any check, so every popup action closes it
        // even when it then does nothing. Null results when no popup is open, its row is gone, or
        // tasks has no entry for the row's id.
        PopupPosition popup = pendingPopup;
        if (popup == null) {
            return null;
        }
        popup.dialog.dismiss();
        pendingPopup = null;
        if (adapter == null || popup.position >= adapter.getItemCount()) {
            return null;
        }
        return DownloadManager.tasks.get(Long.valueOf(adapter.getItem(popup.position).id));
    }

    /**
     * A linear search by id that returns -1 when the id is absent. It is needed because rows can
     * move or be removed while a popup or dialog is open.
     */
    public int positionOf(long id) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public void popupError(View view) {
        DownloadInfo info = takePopupInfo();
        if (info == null || info.failReason == null) {
            return;
        }
        // Fields are joined with "<|>" into one string for InfoListAdapter. mainUrl is preferred
        // over url, and the size is added only when known, that is, not -1.
        String report = "Error=" + info.failReason + "<|>File=" + info.fileName
                + "<|>URL=" + (info.mainUrl != null ? info.mainUrl : info.url);
        if (info.totalSize != -1L) {
            report += "<|>Size=" + info.totalSize + " bytes";
        }
        new AlertDialog.Builder(this).setTitle("Error report")
                .setAdapter(new InfoListAdapter(report), null)
                .setPositiveButton("OK", null).show();
    }

    public void popupOpen(View view) {
        DownloadInfo info = takePopupInfo();
        if (info == null || info.finalPath == null) {
            return;
        }
        File file = new File(info.finalPath);
        if (!file.exists()) {
            FileUtils.showMessage(this, "Error", "The file is no longer there:\n\n" + info.finalPath);
            return;
        }
        Uri uri = info.uri != null ? info.uri : Uri.fromFile(file);
        String mime = FileUtils.getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, "Open with"));
        } catch (ActivityNotFoundException e) {
            FileUtils.showMessage(this, "Error", "No app found to open this file.");
        } catch (RuntimeException e) {
            FileUtils.showMessage(this, "Error", "This file cannot be opened from here:\n\n" + info.finalPath);
        }
    }

    public void popupQueue(View view) {
        DownloadInfo info = takePopupInfo();
        if (info == null) {
            return;
        }
        // With another download running, dispatch only gives it its place in the queue.
        DownloadManager.dispatch(this, info, false);
        // The row is found again by id because positions can change, and it is then redrawn from
        // the updated info.
        int position = positionOf(info.downloadId);
        if (position != -1) {
            refreshRow(position, info);
        }
    }

    public void popupUnqueue(View view) {
        DownloadInfo info = takePopupInfo();
        if (info == null) {
            return;
        }
        // Only this field changes; nothing is dispatched or stopped.
        info.queueTime = -1;
        int position = positionOf(info.downloadId);
        if (position != -1) {
            refreshRow(position, info);
        }
    }

    public void popupStart(View view) {
        // Starting and queueing share one path, and dispatch decides whether the download runs now
        // or waits.
        popupQueue(view);
    }

    public void popupDelete(View view) {
        // Read before takePopupInfo clears the field, so the row's position is still known for the
        // dialog.
        PopupPosition popup = pendingPopup;
        if (takePopupInfo() == null) {
            return;
        }
        DlrokhDiaS.confirmDelete(adapter, popup.position, null);
    }

    public void popupRestart(View view) {
        DownloadInfo info = takePopupInfo();
        if (info == null) {
            return;
        }
        // A download that is running or marked in progress is refused; SaveEntryTask starts only
        // for stopped ones.
        if (DownloadManager.running.containsKey(Long.valueOf(info.downloadId)) || info.inProgress) {
            FileUtils.showMessage(this, "Message", "Stop the download before restarting it.");
            return;
        }
        new SaveEntryTask(info, this).execute();
    }
}
