/*
 * Keeps the in-memory table of downloads and runs them one at a time. enqueue builds a
 * DownloadInfo, saves it with its optional extra URL and passes it to dispatch. dispatch asks
 * findRunningId whether another download is active: if so, the new one only gets a queueTime;
 * otherwise its display fields are reset and DlrokhServiceS is started with its id. nextId
 * supplies both the ids and the later queue times, so older entries sort first.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import app.ads.FileUtils;
import app.ads.SlowSpeedSetting;

import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhActivityS;
import com.elbedex.facebook.rokhdl.DlrokhServiceS;

import java.util.HashMap;
import java.util.Iterator;

public class DownloadManager {
    /**
     * Starts as the public Downloads folder, but dispatch overwrites it with
     * MainActivity.getSaveFolder before every start, and the part and final paths are built from
     * it.
     */
    public static String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    /**
     * Shared counter: nextId adds it to the clock, and DownloadNotification uses it for
     * PendingIntent request codes.
     */
    public static int idCounter = 0;
    public static String mediaDir;
    public static String[] extraKeys;
    public static String accentColorHex;
    /**
     * Downloads currently working, keyed by id; abort and finishDownload remove their own entry,
     * and findRunningId counts an entry here as running.
     */
    public static HashMap<Long, DownloadTask> running = new HashMap<>();
    public static String legacyStoragePath = "/sdcard";
    /**
     * All known downloads by id. enqueue puts into it without a null check, while findRunningId
     * treats null as nothing running.
     */
    public static HashMap<Long, DownloadInfo> tasks;

    /**
     * The thread count comes from slowSpeedSetting or the saved value, defaulting to 1. The extra
     * URL is saved before dispatch so the task finds it.
     */
    public static void enqueue(Context context, String name, String url, String fromUrl, String extraUrl) {
        int slowSpeedThreads;
        SlowSpeedSetting setting = FileUtils.slowSpeedSetting;
        if (setting != null) {
            // An active slow-speed setting wins over the saved preference.
            slowSpeedThreads = SlowSpeedSetting.getThreads(setting);
        } else {
            slowSpeedThreads = FileUtils.intPref(context, "sp_slow_speed_threads", -1);
            // -1 means the preference was never saved, so one thread is used.
            if (slowSpeedThreads == -1) {
                slowSpeedThreads = 1;
            }
        }
        long nextId = nextId();
        DownloadInfo downloadInfo = new DownloadInfo();
        if (extraUrl != null) {
            // Saved under the id's extra key before dispatch, because DownloadTask.run and
            // finishDownload read the extra URL back from preferences rather than from the
            // DownloadInfo.
            FileUtils.stringPref(context, DownloadUtils.buildExtraKey(Long.valueOf(nextId)), extraUrl);
        }
        downloadInfo.downloadId = nextId;
        downloadInfo.fileName = name;
        downloadInfo.url = url;
        downloadInfo.fromUrl = fromUrl;
        downloadInfo.chunkCount = slowSpeedThreads;
        // The entry must be in tasks before dispatch, since DownloadTask looks its state up there
        // by id.
        tasks.put(Long.valueOf(nextId), downloadInfo);
        FileUtils.saveDownload(context, downloadInfo);
        dispatch(context, downloadInfo, true);
    }

    public static long nextId() {
        // Pre-increment keeps two calls within the same millisecond distinct: with idCounter at 4
        // this returns the clock plus 5.
        return System.currentTimeMillis() + ((long) (++idCounter));
    }

    public static void dispatch(Context context, DownloadInfo downloadInfo, boolean isNew) {
        if (accentColorHex == null) {
            // toHexString gives the colour as ARGB, and substring(2) drops the alpha byte, so
            // 0xFF3366CC becomes "3366cc".
            accentColorHex = Integer.toHexString(ContextCompat.getColor(context, R.color.colorAccent)).substring(2);
        }
        downloadDir = MainActivity.getSaveFolder(context);
        long findRunningId = findRunningId();
        // Only one download runs at a time. Any other only gets a queueTime that orders it in
        // the queue, and a re-dispatch gets a fresh, later one.
        if (findRunningId != -1) {
            if (downloadInfo.downloadId != findRunningId) {
                // A new download's id is already a timestamp-based value, so it doubles as its
                // queue position.
                downloadInfo.queueTime = !isNew ? nextId() : downloadInfo.downloadId;
            }
            if (isNew) {
                Handler handler = DlrokhActivityS.handler;
                if (handler != null) {
                    handler.obtainMessage(11, downloadInfo).sendToTarget();
                }
            }
            return;
        }
        // Clears leftovers from an earlier run so the list does not show an old speed, error or
        // final path.
        downloadInfo.speedLabel = null;
        downloadInfo.timeLeftText = null;
        downloadInfo.htmlDescription = null;
        downloadInfo.finalPath = null;
        downloadInfo.failReason = null;
        downloadInfo.queueTime = -1;
        downloadInfo.inProgress = true;
        downloadInfo.status = 1;
        downloadInfo.progress = -1;
        Handler handler = DlrokhActivityS.handler;
        if (handler != null) {
            // Message 11 goes out for a new entry and 10 for a re-dispatched one, matching the
            // queued branch, which sends 11 only when isNew.
            handler.obtainMessage(!isNew ? 10 : 11, downloadInfo).sendToTarget();
        }
        Intent intent = new Intent(context, DlrokhServiceS.class);
        intent.setAction("action_download");
        intent.putExtra("intent_dl_id", downloadInfo.downloadId);
        // From API 26 a background start must go through startForegroundService.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static long findRunningId() {
        HashMap<Long, DownloadInfo> hashMap = tasks;
        if (hashMap == null) {
            return -1;
        }
        Iterator idIterator = hashMap.keySet().iterator();
        while (idIterator.hasNext()) {
            DownloadInfo downloadInfo = tasks.get(Long.valueOf(((Long) idIterator.next()).longValue()));
            // Returns the first match in HashMap order, so with several active entries which one
            // is returned is not fixed.
            if (downloadInfo != null && (downloadInfo.inProgress || running.containsKey(Long.valueOf(downloadInfo.downloadId)))) {
                return downloadInfo.downloadId;
            }
        }
        return -1;
    }
}
