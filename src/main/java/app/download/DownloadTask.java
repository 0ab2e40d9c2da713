/*
 * Runs one download from probe to final file, using the DownloadInfo that DownloadManager.tasks
 * holds under its id. run chooses the main or extra stage from saved preferences, then
 * startDownload probes the URL and splits the body among ChunkDownloader threads or joins their
 * files once the part file exists. finishDownload starts the extra stage when an extra URL is
 * pending, merges main and extra parts with ffmpeg, or renames the part into place, clears saved
 * state and dispatches the oldest queued download. abort is the common exit for errors and
 * cancels. ProgressTimer reads the same state and part files on its own thread and updates the
 * display once per second.
 */
package app.download;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.Spanned;
import android.text.format.Formatter;

import androidx.core.app.NotificationManagerCompat;

import app.ads.FileUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhServiceS;

import ffmpeg.FfmpegExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask implements Runnable {
    /**
     * Range keys of chunk downloaders still working; only changed through the synchronized
     * setActive.
     */
    public HashSet<String> activeKeys = new HashSet<>();
    /**
     * null while fetching the main part and "extra" for the extra part; it is also the prefix of
     * the part file, so the two parts land in different files.
     */
    public String stage;
    /**
     * When set, abort deletes the download's files instead of showing a stopped or error state.
     */
    public boolean deleteOnAbort;
    /**
     * Set by setError; startDownload checks it after each probe and aborts.
     */
    public boolean canceled;
    public Context context;
    /**
     * The shared entry from DownloadManager.tasks, not a copy, so changes here show in the list
     * and notifications.
     */
    public DownloadInfo state;
    /**
     * Not set by this class; startDownload, abort and finishDownload need it to be assigned before
     * they run.
     */
    public DownloadNotification notification;
    public ProgressTimer timer;

    public DownloadTask(Context context, long j) {
        this.context = context;
        // The id must already be in DownloadManager.tasks, or state is null and run fails.
        this.state = DownloadManager.tasks.get(j);
    }

    public static String getPartDir(long j) {
        // A hidden folder "." plus the id under downloadDir holds the chunk files, e.g. id 42
        // gives ".42".
        return DownloadManager.downloadDir + File.separator + "." + j;
    }

    public static String getPartPath(long j, String str) {
        // A null prefix gives "42.fxdl" for id 42 and "extra" gives "extra42.fxdl", so the main
        // stage (stage null) and the extra stage use separate part files.
        return new StringBuilder().append(DownloadManager.downloadDir).append(File.separator)
                .append(str == null ? "" : str).append(j).append(".fxdl").toString();
    }

    public static void removeSavedState(Context context, String str) {
        // Writes the marker string over the saved entry under the id key and over its extra-URL
        // key, then the fixed value -2930 under the id's prefKey.
        FileUtils.stringPref(context, str, "[fxdl_sp_remove]");
        FileUtils.stringPref(context, DownloadUtils.buildExtraKey(str), "[fxdl_sp_remove]");
        FileUtils.longPref(context, FileUtils.prefKey((Object) str), -2930L);
        Set<String> ids = FileUtils.stringSetPref(context, "sp_dl_ids", (HashSet<String>) null);
        if (ids != null) {
            // The id is dropped from the "sp_dl_ids" set, which is written back as a new HashSet.
            ids.remove(str);
            FileUtils.stringSetPref(context, "sp_dl_ids", new HashSet<String>(ids));
        }
    }

    /**
     * Returns how many keys remain, so a caller removing its key sees 0 when it was the last
     * active range.
     */
    public synchronized int setActive(String str, boolean z) {
        if (z) {
            this.activeKeys.add(str);
        } else {
            this.activeKeys.remove(str);
        }
        return this.activeKeys.size();
    }

    public String createPartDir() {
        File file = new File(getPartDir(this.state.downloadId));
        // An existing folder counts as success, so a resumed download keeps its chunk files.
        if (file.exists() || file.mkdirs()) {
            return null;
        }
        return "Resumeable downloads folder creation failure";
    }

    /**
     * Only the first error is kept in failReason; later calls only leave the task canceled. Low
     * storage replaces the message with "OUT OF MEMORY".
     */
    public synchronized void setError(String str) {
        if (!this.canceled) {
            this.canceled = true;
        }
        if (this.state.failReason == null) {
            // When storage is low, the message is replaced with "OUT OF MEMORY" whatever the
            // original error said.
            if (!str.equals("OUT OF MEMORY") && FileUtils.isLowStorage(DownloadManager.downloadDir)) {
                str = "OUT OF MEMORY";
            }
            this.state.failReason = str;
        }
    }

    public String getChunkPath(String str) {
        // Chunk files are "<key>.fxdl" inside the part folder; ProgressTimer sums every file there
        // when canResume is set.
        return getPartDir(this.state.downloadId) + File.separator + str + ".fxdl";
    }

    @Override
    public void run() {
        // finishDownload appends "<|xtra|>" to this value when the extra stage begins, so finding
        // the marker means a restarted task resumes in the extra stage.
        String c = FileUtils.stringPref(this.context, DownloadUtils.buildExtraKey(Long.valueOf(this.state.downloadId)), null);
        String str = null;
        if (c != null && c.endsWith("<|xtra|>")) {
            // Strips only the trailing marker, leaving the extra URL.
            str = c.replaceFirst(Pattern.quote("<|xtra|>") + "$", "");
        }
        if (str != null) {
            this.stage = "extra";
            DownloadInfo downloadInfo = this.state;
            downloadInfo.extraUrl = str;
            downloadInfo.url = str;
            // The saved JSON for the id still holds the main URL under "dl_url", which is needed
            // because state.url has just been replaced with the extra URL.
            String saved = FileUtils.stringPref(this.context, String.valueOf(downloadInfo.downloadId), null);
            if (saved != null) {
                try {
                    JSONObject jSONObject = new JSONObject(saved);
                    // Malformed saved JSON leaves mainUrl as it was.
                    this.state.mainUrl = jSONObject.getString("dl_url");
                } catch (JSONException unused) {
                }
            }
        } else {
            DownloadInfo downloadInfo = this.state;
            // Main stage: extraUrl holds the pending extra URL, or null when there is none.
            downloadInfo.mainUrl = downloadInfo.url;
            downloadInfo.extraUrl = FileUtils.stringPref(this.context, DownloadUtils.buildExtraKey(Long.valueOf(downloadInfo.downloadId)), null);
        }
        startDownload();
    }

    /**
     * Only marks the entry as stopping for display; it sets neither canceled nor inProgress.
     */
    public void requestStop() {
        DownloadInfo downloadInfo = this.state;
        downloadInfo.status = 2;
        downloadInfo.htmlDescription = FileUtils.fromHtml("Stopping");
        downloadInfo.progress = -1;
        downloadInfo.speedLabel = null;
        downloadInfo.timeLeftText = null;
    }

    public void abort() {
        // The timer is stopped first so a late tick cannot overwrite the stopped or error text set
        // below.
        stopProgressTimer();
        DownloadInfo downloadInfo = this.state;
        // With inProgress false and the running entry removed below, findRunningId no longer
        // reports this download, so dispatch can start another.
        downloadInfo.inProgress = false;
        downloadInfo.status = -1;
        String str = null;
        // A deleteOnAbort task has its files deleted. Any other task shows the stop or error text, and
        // only an error raises a notification.
        if (this.deleteOnAbort) {
            FileUtils.deleteDownloadFiles(downloadInfo.downloadId, downloadInfo.finalPath);
        } else {
            str = FileUtils.statusMessage(this.context, downloadInfo);
            downloadInfo.htmlDescription = downloadInfo.failReason != null ? FileUtils.errorHtml(str) : FileUtils.stoppedHtml(str);
            FileUtils.notifyUpdate(this, 0, true);
        }
        DownloadManager.running.remove(Long.valueOf(this.state.downloadId));
        boolean z = this.state.failReason != null;
        if (!this.deleteOnAbort && this.state.failReason != null) {
            showNotification(z, str);
        }
        Intent intent = new Intent(this.context, DlrokhServiceS.class);
        // Stops the whole service and removes the id-12 progress notification; only the
        // per-download error notice remains.
        this.context.stopService(intent);
        this.notification.cancelNotificationById(12);
    }

    public void startDownload() {
        // Both the main and the extra part are there: merge them
        String partPath = getPartPath(this.state.downloadId, null);
        String extraPartPath = getPartPath(this.state.downloadId, "extra");
        // A restart after both parts finished goes straight to the ffmpeg merge with status 50
        // instead of downloading again.
        if (new File(extraPartPath).exists() && new File(partPath).exists()) {
            DownloadInfo downloadInfo = this.state;
            downloadInfo.status = 50;
            downloadInfo.speedLabel = "Building...";
            startProgressTimer();
            finishDownload(extraPartPath);
            return;
        }

        // Probe for download url
        ProbeResult b = FileUtils.probe(new ByteRange(this.state.url, 0L, 100L), this, null);
        if (this.canceled) {
            abort();
            return;
        }

        // Error getting url metadata
        if (b.error != null) {
            setError(b.error);
            abort();
        } else if (!b.ready) {
            finishDownload(getPartPath(this.state.downloadId, this.stage));
        } else {
            // -1 means the size is unknown, so the URL is fetched once more with an open range
            // (-1, -1) and finished without chunking.
            if (this.state.totalSize == -1L) {
                // Fetch total size since it was unknown prior
                ProbeResult b2 = FileUtils.probe(new ByteRange(b.sourceUrl, -1L, -1L), this, null);
                if (this.canceled) {
                    abort();
                    return;
                } else if (b2.error != null) {
                    setError(b2.error);
                    abort();
                    return;
                } else {
                    finishDownload(getPartPath(this.state.downloadId, this.stage));
                    return;
                }
            }

            // Downloads the ranges when there is one chunk or no part file yet; with several
            // chunks and an existing part file the chunks are joined instead.
            if (this.state.chunkCount <= 1 || !new File(getPartPath(this.state.downloadId, this.stage)).exists()) {
                String createPartDir = createPartDir();
                if (createPartDir != null) {
                    setError(createPartDir);
                    abort();
                    return;
                }
                startProgressTimer();
                // Swaps the close icon for a pause icon on the shared notification layout.
                notification.remoteViews.setImageViewResource(R.id.fxdl_dl_close, R.drawable.fxdl_ic_pause_d);
                ChunkDownloader[] chunkDownloaderArr = new ChunkDownloader[this.state.chunkCount];
                // Integer division; the last chunk takes the remainder. With totalSize 1000 and 3
                // chunks, j is 333 and the ranges are 0..332, 333..665 and 666..999.
                long j = this.state.totalSize / (long) this.state.chunkCount;
                for (int i = 0; i < this.state.chunkCount; i++) {
                    int i2 = i + 1;
                    long j3 = (long) i2 * j;
                    long j4 = j3 - j;
                    if (i2 == this.state.chunkCount) {
                        j3 = this.state.totalSize;
                    }
                    ChunkDownloader chunkDownloader = new ChunkDownloader(this, b.sourceUrl, j4, j3 - 1L);
                    // Every key is registered before any thread starts, so the active count covers
                    // all chunks from the beginning.
                    setActive(chunkDownloader.rangeKey, true);
                    chunkDownloaderArr[i] = chunkDownloader;
                }
                for (ChunkDownloader chunkDownloader2 : chunkDownloaderArr) {
                    new Thread(chunkDownloader2).start();
                }
                return;
            }
            DownloadInfo downloadInfo = this.state;
            // Status 3 makes ProgressTimer track the joined part file's growth against totalSize.
            downloadInfo.status = 3;
            downloadInfo.speedLabel = "Building...";
            FileUtils.notifyUpdate(this, 3, true);
            // joinChunkFiles returns null on success or an error message.
            String joinChunkFiles = ChunkDownloader.joinChunkFiles(this);
            if (joinChunkFiles != null) {
                setError(joinChunkFiles);
                abort();
            } else {
                finishDownload(getPartPath(this.state.downloadId, this.stage));
            }
        }
    }

    /**
     * str is the part file to finish with. handled becomes true when the work continues elsewhere
     * (ffmpeg, the extra stage or an abort), which skips the completion steps below.
     */
    public void finishDownload(String str) {
        DownloadInfo downloadInfo = this.state;
        String str2 = this.stage;
        boolean handled;
        if (str2 != null) {
            // "extra_exit" goes straight to completion with the given path.
            if (str2.equals("extra_exit")) {
                handled = false;
            } else {
                File file = new File(getPartPath(downloadInfo.downloadId, null));
                File file2 = new File(getPartPath(downloadInfo.downloadId, "extra"));
                if (file.exists() && file2.exists()) {
                    long j = file.length() + file2.length();
                    long j2 = new File(DownloadManager.downloadDir).getUsableSpace();
                    // Needs both sizes plus 15728640 bytes free, e.g. parts of 100 and 20 bytes
                    // need 15728760 bytes usable.
                    if (j2 >= j + 15728640L) {
                        downloadInfo.totalSize = j;
                        downloadInfo.status = 50;
                        downloadInfo.speedLabel = "Building...";
                        String buildFilePath = DownloadUtils.buildFilePath(downloadInfo);
                        // Merge the main and the extra part with ffmpeg
                        String[] split = new StringBuilder("-loglevel<|xtra|>error<|xtra|>-i<|xtra|>").append(file.getAbsolutePath()).append("<|xtra|>").append("-i").append("<|xtra|>").append(file2.getAbsolutePath()).append("<|xtra|>").append(DownloadUtils.ffmpegArgs).append("<|xtra|>").append(buildFilePath).toString().split(Pattern.quote("<|xtra|>"));
                        // Arguments are joined with "<|xtra|>" and split on it, so file paths
                        // containing spaces stay single arguments. FfmpegCommandHandler receives
                        // the output path and this task.
                        FfmpegExecutor.getInstance(this.context).execute(split, new FfmpegCommandHandler(buildFilePath, this));
                    } else {
                        setError("Ffmpeg - Not sufficient storage available\n\nMinimum storage needed: " + Formatter.formatFileSize(this.context, j + 15728640L) + "\nAvailable space: " + Formatter.formatFileSize(this.context, j2));
                        abort();
                    }
                    handled = true;
                } else if (file.exists()) {
                    handled = false;
                } else {
                    DownloadUtils.prepareEntry(this.context, downloadInfo);
                    setError("Ffmpeg - Video file is missing on FfmpegMerge @[return_execution]");
                    abort();
                    handled = true;
                }
            }
        } else {
            // Main stage: a saved extra URL means a second file still has to be fetched before
            // completion.
            String extraUrl = FileUtils.stringPref(this.context, DownloadUtils.buildExtraKey(Long.valueOf(downloadInfo.downloadId)), null);
            if (extraUrl == null) {
                handled = false;
            } else {
                // Download the extra part next and mark it as started
                this.stage = "extra";
                // The marker is what lets run resume in the extra stage after a restart.
                FileUtils.stringPref(this.context, DownloadUtils.buildExtraKey(Long.valueOf(downloadInfo.downloadId)), extraUrl + "<|xtra|>");
                FileUtils.longPref(this.context, FileUtils.prefKey(Long.valueOf(downloadInfo.downloadId)), -2930L);
                // totalSize -1 makes startDownload measure the extra URL again.
                downloadInfo.totalSize = -1L;
                downloadInfo.url = extraUrl;
                downloadInfo.canResume = false;
                downloadInfo.progress = -1;
                downloadInfo.speedLabel = null;
                downloadInfo.timeLeftText = null;
                downloadInfo.htmlDescription = null;
                downloadInfo.status = 1;
                // Restarts the whole flow for the extra URL on the same task and thread.
                startDownload();
                handled = true;
            }
        }
        if (handled) {
            return;
        }
        // Completion: the timer stops and inProgress clears before renaming, so a tick cannot
        // report progress on a moved file.
        stopProgressTimer();
        downloadInfo.inProgress = false;
        downloadInfo.status = -1;
        downloadInfo.speedLabel = null;
        downloadInfo.timeLeftText = null;
        File completedPart = new File(str);
        // The size is read before the rename and reused for the completed text and the finished
        // notification.
        String formatFileSize = Formatter.formatFileSize(this.context, completedPart.length());
        downloadInfo.htmlDescription = FileUtils.completedHtml(formatFileSize);
        File finalFile = new File(DownloadManager.downloadDir, this.state.fileName);
        // A name clash is resolved with FileUtils.uniqueFile instead of replacing the existing
        // file.
        if (finalFile.exists()) {
            finalFile = FileUtils.uniqueFile(DownloadManager.downloadDir, this.state.fileName);
        }
        boolean renameTo = completedPart.renameTo(finalFile);
        if (!renameTo) {
            // Fallback name is the part name without ".fxdl" plus the extension of fileName, e.g.
            // "42.fxdl" and "clip.mp4" give "42.mp4".
            String fallbackName = completedPart.getName().replaceAll(Pattern.quote(".fxdl"), "");
            int lastIndexOf = this.state.fileName.lastIndexOf(".");
            if (lastIndexOf != -1) {
                fallbackName = fallbackName + this.state.fileName.substring(lastIndexOf);
            }
            File fallbackFile = new File(DownloadManager.downloadDir, fallbackName);
            if (fallbackFile.exists()) {
                fallbackFile = FileUtils.uniqueFile(DownloadManager.downloadDir, fallbackName);
            }
            renameTo = completedPart.renameTo(fallbackFile);
            if (renameTo) {
                finalFile = fallbackFile;
            }
        }
        if (renameTo) {
            // finalPath holds the final file path that the media scan below uses.
            this.state.finalPath = finalFile.getAbsolutePath();
            this.state.fileName = finalFile.getName();
        } else {
            // If both renames fail, the part file is kept in place and reported as the result.
            this.state.finalPath = completedPart.getAbsolutePath();
            this.state.fileName = completedPart.getName();
        }
        // Saved preferences for the id are cleared only after the file is in place.
        removeSavedState(this.context, String.valueOf(this.state.downloadId));
        DownloadManager.running.remove(Long.valueOf(this.state.downloadId));
        FileUtils.notifyUpdate(this, 0, true);
        Context applicationContext = this.context.getApplicationContext();
        final DownloadInfo scannedInfo = this.state;
        final String scanPath = scannedInfo.finalPath;
        if (scanPath != null) {
            final String mime = FileUtils.getMimeType(new File(scanPath).getName());
            // Only audio, video and image MIME types are sent to the media scanner.
            if (mime != null && (mime.startsWith("audio") || mime.startsWith("video") || mime.startsWith("image"))) {
                MediaScannerConnection.scanFile(applicationContext, new String[]{scanPath}, new String[]{mime}, new MediaScanListener(scannedInfo));
            }
        }
        // Start next download task
        ArrayList arrayList = new ArrayList();
        // Tasks with queueTime -1 are already dispatched. The rest are queued and taken oldest
        // queueTime first.
        for (Long l : DownloadManager.tasks.keySet()) {
            DownloadInfo queuedInfo = DownloadManager.tasks.get(l);
            // This download's own queueTime was set to -1 by dispatch, so it is never picked here.
            if (queuedInfo != null && queuedInfo.queueTime != -1) {
                arrayList.add(queuedInfo);
            }
        }
        int size = arrayList.size();
        if (size > 0) {
            if (size > 1) {
                Collections.sort(arrayList, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj2) {
                        long j = ((DownloadInfo) obj).queueTime;
                        long j2 = ((DownloadInfo) obj2).queueTime;
                        // Ascending order puts the smallest queueTime, the longest waiting, at
                        // index 0.
                        return j == j2 ? 0 : j < j2 ? -1 : 1;
                    }
                });
            }
            showNotification(false, formatFileSize);
            // isNew false makes dispatch send message 10 and, if it still finds another active
            // task, give this entry a new, later queueTime.
            DownloadManager.dispatch(this.context, (DownloadInfo) arrayList.get(0), false);
            return;
        }
        showNotification(false, formatFileSize);
        // With nothing queued, the service stops and the progress notification is removed.
        Intent intent = new Intent(this.context, DlrokhServiceS.class);
        this.context.stopService(intent);
        this.notification.cancelNotificationById(12);
    }

    public void showNotification(boolean z, String str) {
        // A fresh notification per call; it is posted under an id derived from the download id,
        // not 12, so it survives the cancel of the progress notification.
        DownloadNotification downloadNotification = new DownloadNotification(this.context);
        downloadNotification.bindDownload(this.state.downloadId);
        long j = this.state.downloadId;
        // Visibility 8 (View.GONE) hides the progress bar and close button that bindDownload set
        // up.
        downloadNotification.remoteViews.setViewVisibility(R.id.fxdl_dl_progress, 8);
        downloadNotification.remoteViews.setViewVisibility(R.id.fxdl_dl_close, 8);
        Spanned spanned;
        if (z) {
            spanned = FileUtils.errorHtml(str);
            downloadNotification.builder.setSmallIcon(android.R.drawable.stat_notify_error);
        } else {
            // str is the formatted size on completion; null leaves just the finished text.
            spanned = FileUtils.fromHtml(str != null ? "<b>&#10004; Download finished</b> &#9679; <b>" + str + "</b>" : "<b>&#10004; Download finished</b>");
            downloadNotification.builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        }
        downloadNotification.remoteViews.setTextViewText(R.id.fxdl_dl_percent, spanned);
        Notification doneNotification = downloadNotification.builder.build();
        NotificationManagerCompat.from(downloadNotification.context).notify(DownloadNotification.toNotificationId(j), doneNotification);
    }

    public void startProgressTimer() {
        // Only one timer per task; a second call while one exists does nothing.
        if (this.timer == null) {
            this.timer = new ProgressTimer(this.context, this);
            this.timer.scheduleUpdates();
        }
    }

    public void stopProgressTimer() {
        ProgressTimer progressTimer = this.timer;
        if (progressTimer != null) {
            TimerTask timerTask = progressTimer.task;
            if (timerTask != null) {
                timerTask.cancel();
                // Fields are cleared after cancelling, so a later call, including the timer's own
                // call on stop, finds nothing left to cancel.
                this.timer.task = null;
            }
            Timer timer = this.timer.timer;
            if (timer != null) {
                timer.cancel();
                this.timer.timer.purge();
                this.timer.timer = null;
            }
            this.timer = null;
        }
    }

}
