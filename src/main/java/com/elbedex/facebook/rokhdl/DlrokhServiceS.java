/*
 * Foreground service that starts and stops downloads held in the static DownloadManager maps. A
 * start request looks the id up in DownloadManager.tasks, then registers a new DownloadTask in
 * DownloadManager.running before its thread starts. A close request sets the running task as
 * canceled and publishes the change through FileUtils.notifyUpdate.
 */
package com.elbedex.facebook.rokhdl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.ads.FileUtils;
import app.download.DownloadManager;
import app.download.DownloadNotification;
import app.download.DownloadTask;

/**
 * Runs the dispatched download in the foreground: "action_download" starts the DownloadTask of
 * "intent_dl_id" on a thread of its own, "action_close" (the notification's button) stops it as
 * the row's stop button does. The task stops the service when it ends.
 */
public class DlrokhServiceS extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            // Without an action there is nothing to do, and START_NOT_STICKY asks the system not
            // to recreate the service for this start.
            return START_NOT_STICKY;
        }
        long id = intent.getLongExtra("intent_dl_id", -1L);
        if (intent.getAction().equals("action_download")) {
            if (DownloadManager.tasks == null) {
                // The static task map is null until something in this process loads it, so the
                // saved downloads are read first.
                FileUtils.loadSaved(this);
            }
            // Unknown ids and ids already running are ignored, so a repeated start never runs two
            // tasks on one download.
            if (DownloadManager.tasks.get(Long.valueOf(id)) == null || DownloadManager.running.containsKey(Long.valueOf(id))) {
                return START_NOT_STICKY;
            }
            DownloadTask task = new DownloadTask(this, id);
            task.notification = new DownloadNotification(this);
            task.notification.bindDownload(id);
            // 12 is the id the task cancels when it ends.
            startForeground(12, task.notification.builder.build());
            // The task is registered before its thread starts, so a close request that arrives at
            // once still finds it.
            DownloadManager.running.put(Long.valueOf(id), task);
            new Thread(task).start();
        } else if (intent.getAction().equals("action_close")) {
            DownloadTask task = DownloadManager.running.get(Long.valueOf(id));
            if (task != null) {
                task.stopProgressTimer();
                task.canceled = true;
                task.requestStop();
                FileUtils.notifyUpdate(task, 2, true);
            }
        }
        return START_NOT_STICKY;
    }
}
