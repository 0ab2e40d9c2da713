/*
 * Builds the custom-layout notification for a download and posts or cancels it. The constructor
 * creates a silent channel on API 26+ and a builder around a RemoteViews layout; bindDownload then
 * fills that layout from the DownloadInfo in DownloadManager.tasks and attaches the open and close
 * intents. DownloadTask calls bindDownload before changing views for its finished or error notice,
 * and postUpdate posts the progress notification under the fixed id 12.
 */
package app.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ads.FileUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhNotiActS;
import com.elbedex.facebook.rokhdl.DlrokhServiceS;

public class DownloadNotification {
    public NotificationCompat.Builder builder;
    public Context context;
    public boolean legacyLayout;
    public RemoteViews remoteViews;

    public DownloadNotification(Context context) {
        this.context = context;
        // Set below API 21; nothing in this class reads it.
        if (Build.VERSION.SDK_INT < 21) {
            this.legacyLayout = true;
        }
        if(Build.VERSION.SDK_INT >= 26){
          NotificationChannel channel = new NotificationChannel("DOWNLOAD_CHANNEL_ID", "Download",
            NotificationManager.IMPORTANCE_DEFAULT);
          channel.setDescription("Download notification");
          // Sound and vibration are turned off on the channel, so progress updates posted to it
          // stay silent.
          channel.setSound(null, null);
          channel.enableVibration(false);
          NotificationManager notificationManager = this.context.getSystemService(NotificationManager.class);
          notificationManager.createNotificationChannel(channel);
        }
          this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.dlrokh_rv_list_cv_s);
          NotificationCompat.Builder newBuilder = new NotificationCompat.Builder(this.context, "DOWNLOAD_CHANNEL_ID");
          newBuilder.setCustomContentView(this.remoteViews);
          newBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
          // With onlyAlertOnce, repeated posts under the same id do not alert again.
          newBuilder.setOnlyAlertOnce(true);
          this.builder = newBuilder;
        // Notification groups exist from API 20, so the group is only set there.
        if (Build.VERSION.SDK_INT >= 20) {
            this.builder.setGroup("group_download");
        }
    }

    public static void cancelNotification(Context context, int i) {
        NotificationManagerCompat.from(context).cancel(i);
    }

    public void cancelNotificationById(int i) {
        NotificationManagerCompat notiMangr = NotificationManagerCompat.from(this.context);
        notiMangr.cancel(i);
    }

    public void postUpdate() {
        NotificationManagerCompat notiMangr = NotificationManagerCompat.from(this.context);
        // Always id 12, the same id that DownloadTask.abort and finishDownload cancel when the
        // service stops.
        notiMangr.notify(12, this.builder.build());
    }

    public void bindDownload(long j) {
        // The id must be in DownloadManager.tasks; a missing entry makes info null and the next
        // line fails.
        DownloadInfo info = DownloadManager.tasks.get(Long.valueOf(j));

        this.remoteViews.setImageViewResource(R.id.fxdl_dl_icon, FileUtils.fileIcon(FileUtils.getMimeType(info.fileName), info.fileName));
        // Visibility 8 is View.GONE: speed and time rows are hidden, and callers show them again
        // if needed.
        this.remoteViews.setViewVisibility(R.id.fxdl_dl_speed, 8);
        this.remoteViews.setTextViewText(R.id.fxdl_dl_title, info.fileName);
        this.remoteViews.setViewVisibility(R.id.fxdl_dl_time, 8);
        // Max 0 with indeterminate true shows a spinning bar instead of a percentage.
        this.remoteViews.setProgressBar(R.id.fxdl_dl_progress, 0, 0, true);

        this.remoteViews.setTextViewText(R.id.fxdl_dl_percent, "Downloading...");

        // Visibility 0 is View.VISIBLE; showNotification hides this button again for the finished
        // and error notices.
        this.remoteViews.setViewVisibility(R.id.fxdl_dl_close, 0);
        this.builder.setSmallIcon(android.R.drawable.stat_sys_download);

        Intent intent = new Intent(this.context, DlrokhNotiActS.class);
        intent.putExtra("intent_dl_id", j);
        // A fresh request code per call keeps each download's open intent separate, since intents
        // that differ only in extras would otherwise match one PendingIntent and
        // FLAG_UPDATE_CURRENT would overwrite its id.
        PendingIntent activity = PendingIntent.getActivity(
          this.context,
          ++DownloadManager.idCounter,
          intent,
          PendingIntent.FLAG_UPDATE_CURRENT
        );
        this.builder.setContentIntent(activity);

        Intent intent2 = new Intent(this.context, DlrokhServiceS.class);
        intent2.setAction("action_close");
        intent2.putExtra("intent_dl_id",  j);
        // Request code 0 and the same action are used for every download, so with
        // FLAG_UPDATE_CURRENT the matching close PendingIntent carries the id from the latest
        // call.
        PendingIntent activity2 = PendingIntent.getService(
          this.context,
          0,
          intent2,
          PendingIntent.FLAG_UPDATE_CURRENT
        );
        remoteViews.setOnClickPendingIntent(R.id.fxdl_dl_close, activity2);
    }

    public static int toNotificationId(long j) {
        String valueOf = String.valueOf(j);
        int length = valueOf.length();
        // Keeps at most the last nine digits so the value fits an int: 12345678901 becomes
        // "345678901", which is 345678901; shorter ids are parsed whole.
        return Integer.valueOf(valueOf.substring(length > 9 ? length - 9 : 0));
    }
}
