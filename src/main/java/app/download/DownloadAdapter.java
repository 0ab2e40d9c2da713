/*
 * Shows download rows in a RecyclerView, drawing each row's icon, title, progress, speed, time
 * left and description, plus its selected or highlighted background. A tap either toggles
 * selection or highlights the row and opens a dialog whose buttons depend on the DownloadInfo
 * stored for that id in DownloadManager.tasks. A long press starts multi-selection. The selection
 * is tracked both in selectedPositions and in each row's isSelected flag, and is mirrored in the
 * activity's menu items. updateItems inserts and removes rows while shifting the stored selected
 * positions. cancelDownload drops a download's stored data, then either flags its running task or
 * deletes its notification and files.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhActivityS;
import com.elbedex.facebook.rokhdl.DlrokhDiaS;

import java.util.ArrayList;

/**
 * Adapter over a list of DownloadState rows. isSelected marks a row as selected, and isHighlighted
 * marks the row last tapped so it is drawn highlighted.
 */
public class DownloadAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate layouts, resolve colours and the theme, swap the menu items and hold
     * pendingPopup.
     */
    public DlrokhActivityS activity;
    public ArrayList<DownloadState> items;
    /**
     * Index of the highlighted row, or -1 when none. It is not shifted by updateItems, so onClick
     * checks that it is still within the list before clearing it.
     */
    public int activePosition = -1;
    /**
     * Positions of the selected rows; an empty list means selection mode is off. updateItems
     * shifts these values when rows are inserted or removed above them.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList();

    public static class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public DownloadAdapter adapter;
        public DlrokhActivityS activity;
        public View rootView;
        public ImageView icon;

        public TextView title;

        public ProgressBar progressBar;

        public TextView percentText;

        public TextView timeText;

        public TextView speedText;

        public ImageButton stopButton;

        public ImageButton closeButton;

        public View selectedOverlay;


        public DownloadViewHolder(View rootView, DownloadAdapter adapter) {
            super(rootView);
            this.adapter = adapter;
            // Copied once when the holder is built, so it reflects the adapter's activity at
            // creation time.
            this.activity = this.adapter.activity;
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);

            this.rootView = rootView;
            this.selectedOverlay = rootView.findViewById(R.id.fxdl_act_selected);
            LinearLayout LinearLayout = (LinearLayout) rootView.findViewById(R.id.fxdl_dl_cont);
            this.icon = (ImageView) rootView.findViewById(R.id.fxdl_dl_icon);
            this.title = (TextView) rootView.findViewById(R.id.fxdl_dl_title);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.fxdl_dl_progress);
            this.percentText = (TextView) rootView.findViewById(R.id.fxdl_dl_percent);
            this.timeText = (TextView) rootView.findViewById(R.id.fxdl_dl_time);
            this.speedText = (TextView) rootView.findViewById(R.id.fxdl_dl_speed);

            this.stopButton = (ImageButton) rootView.findViewById(R.id.fxdl_dl_stop);
            this.closeButton = (ImageButton) rootView.findViewById(R.id.fxdl_dl_close);

            this.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = DownloadViewHolder.this.getAdapterPosition();
                    long downloadId = DownloadViewHolder.this.adapter.items.get(position).id;
                    // Only a download that is currently in DownloadManager.running reacts; for any
                    // other row the stop button does nothing.
                    DownloadTask task = DownloadManager.running.get(Long.valueOf(downloadId));
                    if (task != null) {
                        task.stopProgressTimer();
                        task.canceled = true;
                        task.requestStop();
                        // The row is replaced with a new DownloadState built from the task's state
                        // and then rebound, so the list shows the stopped values at once.
                        DownloadState state = FileUtils.toState(task.state);
                        DownloadViewHolder.this.adapter.items.set(position, state);
                        DownloadViewHolder.this.adapter.notifyItemChanged(position);
                        FileUtils.notifyUpdate(task, 2, false);
                    }
                }
            });

            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadViewHolder holder = DownloadViewHolder.this;
                    DlrokhDiaS.confirmDelete(holder.adapter, holder.getAdapterPosition(), null);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // While a selection exists, rows with inProgress unset only toggle selection. Rows with
            // inProgress set still open the popup.
            int position = getAdapterPosition();
            DownloadState state = this.adapter.getItem(position);
            if (!state.inProgress && !this.adapter.selectedPositions.isEmpty()) {
                toggleSelection(position);
                return;
            }

            // Example: if activePosition is 5 but rows were removed and only 3 remain, the old
            // highlight is skipped rather than indexing past the end.
            if (this.adapter.activePosition != -1 && this.adapter.activePosition < this.adapter.getItemCount()) {
                this.adapter.getItem(this.adapter.activePosition).isHighlighted = false;
                this.adapter.notifyItemChanged(this.adapter.activePosition);
            }
            state.isHighlighted = true;
            this.adapter.notifyItemChanged(position);
            this.adapter.activePosition = position;


            DlrokhActivityS activity = this.adapter.activity;

            long downloadId = this.adapter.items.get(position).id;
            // With no stored info for this id, no dialog is built and pendingPopup ends up null.
            DownloadInfo info = DownloadManager.tasks.get(Long.valueOf(downloadId));
            PopupPosition popup = null;
            if (info != null) {

                LayoutInflater li = LayoutInflater.from(activity);
                View popupView = li.inflate(R.layout.dlrokh_rv_popup_s, null);

                TextView txt = (TextView) popupView.findViewById(R.id.fxdl_dl_popup);
                txt.setText(info.fileName);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Use the inflated popup as the dialog's content view
                builder.setView(popupView);

                AlertDialog dialog = builder.create();

                TextView showReportBtn = (TextView) popupView.findViewById(R.id.fxdl_rv_popup_error);
                TextView openBtn = (TextView) popupView.findViewById(R.id.fxdl_rv_popup_open);
                TextView enqueueBtn = (TextView) popupView.findViewById(R.id.fxdl_rv_popup_queue);
                TextView unqueueBtn = (TextView) popupView.findViewById(R.id.fxdl_rv_popup_unqueue);
                TextView startBtn = (TextView) popupView.findViewById(R.id.fxdl_rv_popup_start);
                TextView deleteBtn = (TextView) popupView.findViewById(R.id.fxdl_rv_popup_delete);
                TextView restartBtn = (TextView) popupView.findViewById(R.id.fxdl_rv_popup_restart);


                long size = FileUtils.getDownloadedBytes(downloadId);
                // A download with no bytes on disk gets no Restart entry; 8 is View.GONE and 0 is
                // View.VISIBLE throughout this file.
                if (size < 1L) {
                    restartBtn.setVisibility(8);
                }


                // Compared against -1 below, which is taken to mean that no download is running.
                long runningId = DownloadManager.findRunningId();
                if (info.canResume) {
                    startBtn.setText("● Resume");
                }


                if (info.failReason != null) {
                    showReportBtn.setVisibility(0);
                }

                // The running download cannot be started or deleted from here. Other rows without
                // finalPath get unqueue when queueTime is set, and get enqueue only while
                // some other download is running.
                if (runningId == downloadId) {
                    startBtn.setVisibility(8);
                    deleteBtn.setVisibility(8);
                } else if (info.finalPath == null) {
                    if (info.queueTime != -1L) {
                        unqueueBtn.setVisibility(0);
                    } else if (runningId != -1L) {
                        enqueueBtn.setVisibility(0);
                    }
                }

                // Applied after the branch above, so any row with finalPath shows Open and
                // hides Start, whatever its queue state.
                if (info.finalPath != null) {
                    openBtn.setVisibility(0);
                    startBtn.setVisibility(8);
                }

                dialog.show();
                // The dialog is paired with the tapped row's position and handed to the activity
                // at the end of the method.
                popup = new PopupPosition(dialog, position);
            }

            // Overwritten on every non-selection tap, including with null when no info was found.
            this.activity.pendingPopup = popup;
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            DownloadState state = this.adapter.getItem(position);
            // Rows with inProgress set never enter selection. Returning false lets the long press go
            // unhandled.
            if (state.inProgress) {
                return false;
            }

            // The first long press switches the menu to selection mode before toggleSelection adds
            // the row.
            if (this.adapter.selectedPositions.isEmpty()) {
                this.adapter.enterSelectionMode();
            }

            toggleSelection(position);
            return true;
        }

        /**
         * Keeps isSelected in step with membership in selectedPositions. Removing the last entry
         * restores the normal menu.
         */
        public void toggleSelection(int position) {
            DownloadState state = this.adapter.items.get(position);
            // indexOf matches by value, but remove(index) on the next lines removes by slot. This
            // keeps the int overload from being mistaken for a value.
            int index = this.adapter.selectedPositions.indexOf(Integer.valueOf(position));
            if (index != -1) {
                state.isSelected = false;
                this.adapter.selectedPositions.remove(index);
                if (this.adapter.selectedPositions.isEmpty()) {
                    this.adapter.exitSelectionMode();
                }
            } else {
                this.adapter.selectedPositions.add(Integer.valueOf(position));
                state.isSelected = true;
            }

            // Notify that this single item changed
            this.adapter.notifyItemRangeChanged(position, 1);
        }
    }

    /**
     * Always drops the stored info and saved state. A running task is only unlisted and flagged
     * deleteOnAbort and canceled. For any other download, its notification is cancelled and its files are
     * deleted.
     */
    public static void cancelDownload(final Context context, final long downloadId, final boolean backgroundDelete) {
        // Captured before the info entry is removed, because the deletion code below still needs
        // the path and URI.
        String finalPath = null;
        Uri file = null;

        DownloadInfo info = DownloadManager.tasks.get(Long.valueOf(downloadId));
        if (info != null) {
            finalPath = info.finalPath;
            file = info.uri;
        }

        // These two removals happen whether or not any info or running task existed for the id.
        DownloadManager.tasks.remove(Long.valueOf(downloadId));
        DownloadTask.removeSavedState(context, String.valueOf(downloadId));

        DownloadTask task = DownloadManager.running.get(Long.valueOf(downloadId));

        // A running task is only stopped; otherwise its notification and files are removed here
        if (task != null) {
            // The running task is only unlisted and flagged here. Its files are not deleted by
            // this method; the task instead carries deleteOnAbort.
            DownloadManager.running.remove(Long.valueOf(downloadId));
            task.stopProgressTimer();
            task.deleteOnAbort = true;
            task.canceled = true;


        } else {

            // The notification id is derived from the download id, so no stored mapping is needed
            // to cancel it.
            int notificationId = DownloadNotification.toNotificationId(downloadId);
            DownloadNotification.cancelNotification(context, notificationId);

            if (backgroundDelete) {
                // Final copies are needed so the local AsyncTask class can read them.
                final String pendingFinalPath = finalPath;
                final Uri pendingFile = file;

                class TaskDelete extends AsyncTask<Void, Void, Void> {
                    TaskDelete() {
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        FileUtils.deleteDownloadFiles(downloadId, pendingFinalPath);
                        FileUtils.deleteUriFile(context.getApplicationContext(), pendingFile);
                        return null;
                    }
                }
                // Runs the deletion on the shared thread pool so the calling thread does not wait
                // on file I/O.
                new TaskDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                // The synchronous path deletes on the caller's thread and only asks the content
                // resolver to delete when a URI was stored.
                FileUtils.deleteDownloadFiles(downloadId, finalPath);
                Context applicationContext = context.getApplicationContext();
                if (file != null) {
                    applicationContext.getContentResolver().delete(file, null, null);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dlrokh_rv_list_s, parent, false);

        return new DownloadViewHolder(view, this);
    }

    /**
     * Every view is set or hidden on each bind, because a recycled holder still carries the
     * previous row's visibility, background and button icons.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        DownloadViewHolder holder = (DownloadViewHolder) genericHolder;
        DownloadState state = items.get(position);

        holder.icon.setImageResource(state.icon);

        holder.title.setText(state.fileName);

        // Set only when the row is in progress with status 1; it then decides whether the stop and
        // close buttons show.
        boolean finished = false;
        boolean background;

        // Selection takes precedence over highlight. A row that is both selected and highlighted
        // is drawn with the select colour.
        if (state.isSelected) {
            holder.selectedOverlay.setVisibility(0);
            holder.rootView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.fxdl_select));
            background = true;
        } else {
            holder.selectedOverlay.setVisibility(8);
            if (state.isHighlighted) {
                holder.rootView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.fxdl_highlight));
                background = true;
            } else {
                background = false;
            }
        }

        if (!background) {
            TypedValue value = new TypedValue();
            // Resolving selectableItemBackground with resolveRefs true yields a drawable resource
            // id. Setting it replaces any colour left on a recycled view.
            this.activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            holder.rootView.setBackgroundResource(value.resourceId);
        }

        // Example: an in-progress row with progress 40 and status 1 shows a determinate bar at 40
        // and both buttons. The same row with status 2 shows the bar but hides both buttons.
        if (state.inProgress) {
            holder.progressBar.setVisibility(0);

            // A progress of -1 gives an indeterminate bar. Any other value is used directly as
            // the progress.
            if (state.progress == -1) {

                holder.progressBar.setIndeterminate(true);

            } else {
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress(state.progress);
            }
            // Stop and close buttons appear only when status is exactly 1. The canResume flag picks
            // the pause icon over the stop icon.
            if (state.status == 1) {

                if (state.canResume) {
                    holder.stopButton.setImageResource(R.drawable.fxdl_ic_pause_d);
                } else {
                    holder.stopButton.setImageResource(R.drawable.fxdl_ic_stop_d);
                }

                finished = true;
            }

        } else {
            holder.progressBar.setVisibility(8);
        }

        // 0 is View.VISIBLE and 8 is View.GONE; both buttons share the one value.
        int visibility = finished ? 0 : 8;

        holder.stopButton.setVisibility(visibility);
        holder.closeButton.setVisibility(visibility);

        if (state.speedLabel != null) {
            holder.speedText.setText(state.speedLabel);
            holder.speedText.setVisibility(0);
        } else {
            holder.speedText.setVisibility(8);
        }

        CharSequence s = state.htmlDescription;
        // Set unconditionally, so a null description clears whatever text the recycled view held.
        holder.percentText.setText(s);

        if (state.timeLeftText != null) {
            holder.timeText.setText(state.timeLeftText);
            holder.timeText.setVisibility(0);
        } else {
            holder.timeText.setVisibility(8);
        }
    }

    public DownloadAdapter(DlrokhActivityS activity, ArrayList<DownloadState> items) {
        this.activity = activity;
        this.items = items;
    }


    /**
     * Works in three modes. A non-null state is inserted at position, or appended when position is
     * -1. A null state with a position or oldState removes that row. Anything else clears the
     * list. The method makes no notify call itself.
     */
    public void updateItems(DownloadState state, int position, DownloadState oldState) {
        int i;
        if (state != null) {
            if (position != -1) {
                // Example: with selected positions [2, 5], inserting at 2 gives [3, 6], and
                // inserting at 4 gives [2, 6].
                for (i = 0; i < this.selectedPositions.size(); i++) {
                    int selected = this.selectedPositions.get(i).intValue();
                    if (position <= selected) {
                        this.selectedPositions.set(i, Integer.valueOf(selected + 1));
                    }
                }
                this.items.add(position, state);
            } else {
                this.items.add(state);
            }
        } else if (position != -1 || oldState != null) {
            if (position == -1) {
                // Finds the row by equality when no position is given. If it is not found, nothing
                // is removed.
                position = this.items.indexOf(oldState);
            }
            if (position != -1) {
                // remove(Integer) drops the entry by value. Example: with [1, 3, 6], removing row
                // 3 leaves [1, 5].
                this.selectedPositions.remove(Integer.valueOf(position));
                for (i = 0; i < this.selectedPositions.size(); i++) {
                    int selected = this.selectedPositions.get(i).intValue();
                    if (position < selected) {
                        this.selectedPositions.set(i, Integer.valueOf(selected - 1));
                    }
                }
                this.items.remove(position);
            }
        } else {
            // Only items is cleared here; selectedPositions and activePosition keep their values.
            this.items.clear();
        }
    }

    public DownloadState getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Clears isSelected on every selected row before emptying the list that the loop reads, then
     * restores the normal menu.
     */
    public void exitSelectionMode() {
        for (int i = 0; i < this.selectedPositions.size(); i++) {
            int position = this.selectedPositions.get(i).intValue();
            this.getItem(position).isSelected = false;
            this.notifyItemChanged(position);
        }
        this.selectedPositions.clear();
        // Requires activity.menu to be non-null, since findItem is called on it directly.
        this.activity.menu.findItem(R.id.fxdl_act_menu_delete).setVisible(false);
        this.activity.menu.findItem(R.id.fxdl_act_menu_select).setVisible(true);
        this.activity.menu.findItem(R.id.fxdl_act_menu_clear).setVisible(true);
    }

    /**
     * Only swaps the menu items; rows are marked selected by toggleSelection.
     */
    public void enterSelectionMode() {

        this.activity.menu.findItem(R.id.fxdl_act_menu_delete).setVisible(true);
        this.activity.menu.findItem(R.id.fxdl_act_menu_select).setVisible(false);
        this.activity.menu.findItem(R.id.fxdl_act_menu_clear).setVisible(false);
    }
}
