/*
 * Measures the files on disk once per second and writes speed, percent, time left and description
 * into the owner's DownloadInfo, then passes the owner to FileUtils.notifyUpdate. During transfer
 * (status 1) it measures the part file, or the chunk folder when canResume is set; during building
 * it measures the joined part file (status 3) or the ffmpeg output (status 50). Each figure is a
 * difference from the previous tick, held in lastBytes or lastSnapshot. DownloadTask creates and
 * starts it through startProgressTimer and cancels it through stopProgressTimer.
 */
package app.download;

import android.content.Context;
import android.text.format.Formatter;

import app.ads.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Refreshes the owner's DownloadInfo every second and stops itself once the task is canceled or
 * inProgress is cleared.
 */
public class ProgressTimer {
    public Timer timer;
    public TimerTask task;
    public Context context;
    /**
     * Bytes counted on the previous transfer tick; the difference from the new count is the speed
     * per second.
     */
    public long lastBytes = 0;
    /**
     * Output size on the previous building tick, kept apart from lastBytes so the two phases do
     * not mix.
     */
    public long lastSnapshot = 0;
    public DownloadTask owner;

    public ProgressTimer(Context context, DownloadTask downloadTask) {
        this.context = context;
        this.owner = downloadTask;
    }

    public void scheduleUpdates() {
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                long j;
                DownloadTask dlTask = owner;
                DownloadInfo info = dlTask.state;
                boolean earlyStop;
                // dispatch sets inProgress true when the download starts and abort clears it, so
                // here it means "still running".
                if (!dlTask.canceled && info.inProgress) {
                    int i = info.status;
                    // Default when the remaining bytes are at most one second's worth.
                    String timeLeft = "1s left";
                    if (i == 1) {
                        // With canResume set, bytes are summed over the chunk files; otherwise the
                        // part file length is used.
                        if (info.canResume) {
                            j = 0;
                            File file = new File(DownloadTask.getPartDir(info.downloadId));
                            if (file.exists()) {
                                File[] files = file.listFiles();
                                if (files != null) {
                                    for (File file2 : files) {
                                        j += file2.length();
                                    }
                                }
                            }
                        } else {
                            j = new File(DownloadTask.getPartPath(info.downloadId, dlTask.stage)).length();
                        }
                        long j2 = j - lastBytes;
                        lastBytes = j;
                        // While lastBytes is 0, as on the first tick, the whole count would look
                        // like one second's speed, so it is reported as 0.
                        if (j2 == j) {
                            j2 = 0;
                        }
                        info.speedLabel = j2 > 0 ? Formatter.formatFileSize(context, j2) + "/s" : "0 b/s";

                        long j3 = info.totalSize;
                        String str;
                        if (j3 > 0) {
                            // Rounded and clamped to 0..100: 250 of 1000 bytes gives 25.
                            int i2 = Math.round(((float) j) / ((float) j3) * 100.0f);
                            if (i2 < 0) {
                                i2 = 0;
                            } else if (i2 > 100) {
                                i2 = 100;
                            }
                            info.progress = i2;
                            String formatFileSize = Formatter.formatFileSize(context, info.totalSize);
                            str = i2 + "% &#9679; " + FileUtils.progressText(Formatter.formatFileSize(context, j), formatFileSize);
                            if (j2 > 0) {
                                long j4 = info.totalSize - j;
                                if (j4 > j2) {
                                    // Remaining bytes divided by bytes per second: 750 left at 50
                                    // per second rounds to 15 seconds.
                                    timeLeft = FileUtils.formatTimeLeft((long) Math.round(1.0f / ((float) j2) * ((float) j4)));
                                }
                            } else {
                                // No progress this second leaves no estimate, so the time row is
                                // cleared.
                                timeLeft = null;
                            }
                            info.timeLeftText = timeLeft;
                        } else {
                            str = null;
                            info.progress = -1;
                            info.timeLeftText = null;
                        }
                        // With an unknown total only the downloaded amount is shown.
                        info.htmlDescription = FileUtils.fromHtml(str == null ? Formatter.formatFileSize(context, j) + " downloaded..." : str);
                        FileUtils.notifyUpdate(owner, 3, true);
                    } else if (i == 3 || i == 50) {
                        long j5 = info.totalSize;
                        // Status 3 tracks the part file being joined and status 50 the ffmpeg
                        // output, both measured against totalSize.
                        File file3 = info.status == 3 ?
                          new File(DownloadTask.getPartPath(info.downloadId, owner.stage)) :
                          new File(DownloadUtils.buildFilePath(info));
                        long length = file3.length();
                        int i3 = Math.round(((float) length) / ((float) j5) * 100.0f);
                        if (i3 < 0) {
                            i3 = 0;
                        } else if (i3 > 100) {
                            i3 = 100;
                        }
                        info.progress = i3;
                        info.htmlDescription = FileUtils.fromHtml(i3 + "% &#9679; " + FileUtils.progressText(Formatter.formatFileSize(owner.context, length), Formatter.formatFileSize(owner.context, j5)));
                        long j6 = length - lastSnapshot;
                        if (j6 > 0) {
                            long j7 = j5 - length;
                            if (j7 <= j6) {
                                info.timeLeftText = "1s left";
                            } else {
                                // E.g. 600 of 1000 bytes with 400 last tick: 200 per second, 400
                                // left, 2 seconds.
                                info.timeLeftText = FileUtils.formatTimeLeft((long) Math.round((1.0f / ((float) j6)) * j7));
                            }
                        } else {
                            info.timeLeftText = null;
                        }
                        lastSnapshot = length;
                        FileUtils.notifyUpdate(owner, 3, true);
                    }
                    earlyStop = false;
                } else {
                    // Any other status only skips the update; the timer stops only when the task
                    // is canceled or inProgress is false.
                    earlyStop = true;
                }
                if (earlyStop) {
                    owner.stopProgressTimer();
                }
            }
        };
        this.task = updateTask;
        this.timer = new Timer();
        // First run after one second, then every second, on the Timer's own background thread
        // rather than the caller's.
        this.timer.schedule(updateTask, 1000L, 1000L);
    }
}
