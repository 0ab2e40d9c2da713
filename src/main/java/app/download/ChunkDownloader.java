/*
 * Downloads one inclusive byte range of a file into its own chunk file, and when the last running
 * chunk ends, turns the chunks into the finished part file. run opens the chunk file and continues
 * from its current length through downloadRemaining, which calls fetchChunk until the file holds
 * the whole range, and then calls finishDownload. Every chunk thread shares the DownloadTask
 * controller. Its canceled flag stops the loops, setActive tells each thread whether others still
 * count as running, and its state supplies the total size and chunk count used to check and join
 * the chunk files. joinChunkFiles is a separate static routine that appends all .fxdl chunks into
 * the part file, starting at the first chunk's offset.
 */
package app.download;

import android.content.Context;
import android.view.View;

import app.ads.FileUtils;
import app.ads.SlowSpeedSetting;

import com.elbedex.facebook.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

public class ChunkDownloader implements Runnable {
    /**
     * Inclusive byte range of this chunk, so its length is endOffset - startOffset + 1; a range of
     * 0 and 332 gives 333 bytes.
     */
    public long startOffset = -1;
    public long endOffset = -1;
    /**
     * Range text such as "0-332", passed to the controller to name this chunk's file and to mark
     * the chunk active or inactive.
     */
    public String rangeKey;
    public String url;
    public DownloadTask controller;
    /**
     * Retries used by the current request; it starts at -1 so the first ++retryCount in fetchChunk
     * yields 0, and downloadRemaining resets it after each successful request.
     */
    public int retryCount = -1;

    public ChunkDownloader(DownloadTask controller, String fileName, long startOffset, long endOffset) {
        this.controller = controller;
        this.url = fileName;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        rangeKey = formatRange(startOffset, endOffset);
    }

    /**
     * joinChunkFiles expects chunk file names to begin with this start offset followed by '-', and
     * parses the offset back from them.
     */
    public static String formatRange(long start, long end) {
        return start + "-" + end;
    }

    @Override
    public void run() {
        RandomAccessFile randomAccessFile = null;
        try {
            // Reopening in "rw" mode keeps the bytes already on disk, and seeking to the end makes
            // a resumed chunk continue after them instead of overwriting them.
            File chunkFile = new File(this.controller.getChunkPath(this.rangeKey));
            randomAccessFile = new RandomAccessFile(chunkFile, "rw");
            long initialSize = chunkFile.length();
            if (initialSize > 0) {
                randomAccessFile.seek(initialSize);
            }
            String error = downloadRemaining(randomAccessFile);
            // Cancellation is checked first, so a cancelled chunk reports no error even if the
            // fetch loop returned one.
            if (controller.canceled) {
                finishDownload(false, null);
            } else if (error != null) {
                finishDownload(false, error);
            } else {
                finishDownload(true, null);
            }
        } catch (FileNotFoundException e) {
            finishDownload(false, "FileNotFoundException on DlChunks[@run]");
        } catch (IOException e) {
            finishDownload(false, "IOException on DlChunks[@run]");
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Marks this chunk inactive and treats the returned count as the chunks still running. When
     * the count is zero and this chunk succeeded, it builds the part file. While other chunks
     * still count as active, it records any error and returns. Otherwise, and after a failed
     * rename or join, it aborts the task.
     */
    public final void finishDownload(boolean res, String error) {
        String filePath;
        int activeCount = controller.setActive(rangeKey, false);
        if (res && activeCount == 0) {
            DownloadInfo downloadInfo = controller.state;
            // With a single chunk no joining is needed: the chunk file is renamed to the part path
            // and the chunk directory is deleted.
            if (downloadInfo.chunkCount == 1) {
                String partPath = DownloadTask.getPartPath(downloadInfo.downloadId, controller.stage);
                filePath = controller.getChunkPath(rangeKey);
                File chunkFile = new File(filePath);
                if (chunkFile.renameTo(new File(partPath))) {
                    new File(DownloadTask.getPartDir(downloadInfo.downloadId)).delete();
                    controller.finishDownload(partPath);
                    return;
                }
                // After a failed rename, control falls through to controller.abort() at the end of
                // the method.
                controller.setError("File rename failed on DlChunks[@thread_exit]");
            } else {
                // Status 3: the chunks are being joined into the final file
                downloadInfo.status = 3;
                downloadInfo.speedLabel = "Building...";

                // Worked example: totalSize 1000 and chunkCount 3 give chunkSize 333, so the
                // expected ranges are 0-332, 333-665 and 666-999; the last chunk takes the 334
                // bytes left over by the integer division.
                long chunkSize = downloadInfo.totalSize / downloadInfo.chunkCount;
                error = null;
                // Every chunk file must have its full size before joining
                for (int i = 0; i < downloadInfo.chunkCount; i++) {
                    // pIdx * chunkSize is the start of the next chunk, so chunkEnd is one less
                    // than it; chunkStart is then moved back one chunk to this chunk's own start.
                    int pIdx = i + 1;
                    long chunkStart = pIdx * chunkSize;
                    long chunkEnd = chunkStart - 1;
                    if (i == downloadInfo.chunkCount - 1) {
                        chunkEnd = downloadInfo.totalSize - 1;
                    }
                    chunkStart -= chunkSize;
                    // A missing chunk file has length 0, so it also fails this size check.
                    if (((chunkEnd - chunkStart) + 1) != new File(controller.getChunkPath(formatRange(chunkStart, chunkEnd))).length()) {
                        error = "Incomplete file size detected";
                        break;
                    }
                }
                if (error != null) {
                    controller.setError(error);
                    controller.abort();
                    return;
                }
                // Hides the close view on the notification while the files are being joined.
                controller.notification.remoteViews.setViewVisibility(R.id.fxdl_dl_close, View.GONE);

                DownloadInfo currentInfo = controller.state;
                String joinError = null;
                FileOutputStream fileOutputStream = null;
                FileInputStream fileInputStream = null;
                try {
                    // FileOutputStream truncates any existing part file, so the join always starts
                    // from an empty output.
                    fileOutputStream = new FileOutputStream(DownloadTask.getPartPath(currentInfo.downloadId, controller.stage));
                    FileChannel channel = fileOutputStream.getChannel();
                    File chunkDir = new File(DownloadTask.getPartDir(currentInfo.downloadId));
                    if (chunkDir.exists()) {
                        // Which files are joined, and in what order, is decided by
                        // DownloadFileFilter and FileNameComparator.
                        File[] files = chunkDir.listFiles(new DownloadFileFilter(this));
                        if (files != null && files.length > 0) {
                            Arrays.sort(files, new FileNameComparator(this));
                            for (File partFile : files) {
                                fileInputStream = new FileInputStream(partFile);
                                FileChannel iChannel = fileInputStream.getChannel();
                                // Each chunk is appended at the output channel's current position,
                                // then closed and deleted, so the chunk directory ends up empty
                                // and can be removed.
                                iChannel.transferTo(0, iChannel.size(), channel);
                                iChannel.force(true);
                                fileInputStream.close();
                                partFile.delete();
                            }
                            new File(DownloadTask.getPartDir(currentInfo.downloadId)).delete();
                        }
                    }
                } catch (IOException e) {
                    joinError = "IOException on DlChunks[@join_files]";
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e2) {
                        }
                    }
                    // fileInputStream still refers to the last chunk stream opened; closing it
                    // here covers an exception thrown before the close inside the loop.
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e3) {
                        }
                    }
                }
                if (joinError == null) {
                    controller.finishDownload(DownloadTask.getPartPath(downloadInfo.downloadId, controller.stage));
                    return;
                }
                controller.setError(joinError);
            }
        } else {
            // A failed chunk records its error at once, but only the thread that sees a zero count
            // goes on to abort the task.
            if (error != null) {
                controller.setError(error);
            }
            if (activeCount != 0) {
                return;
            }
        }

        controller.abort();
    }

    /**
     * Appends every .fxdl chunk file, in start-offset order, into the part file and deletes the
     * chunks, returning an error message on IOException or null otherwise. Unlike the join in
     * finishDownload, the part file is opened without truncation and writing begins at the first
     * chunk's start offset, so bytes before that offset are kept.
     */
    public static String joinChunkFiles(DownloadTask downloadTask) {
        FileChannel iChannel;
        String error = null;
        FileInputStream fileInputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            DownloadInfo downloadInfo = downloadTask.state;
            randomAccessFile = new RandomAccessFile(DownloadTask.getPartPath(downloadInfo.downloadId, downloadTask.stage), "rw");
            FileChannel channel = null;
            File chunkDir = new File(DownloadTask.getPartDir(downloadInfo.downloadId));
            if (chunkDir.exists()) {
                File[] files = chunkDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String f) {
                        return f.endsWith(".fxdl");
                    }
                });
                if (files != null && files.length > 0) {
                    // Order the chunk files by the start offset in their names
                    Arrays.sort(files, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            String prefix1 = ((File) o).getName().split(Pattern.quote("-"))[0];
                            String prefix2 = ((File) o2).getName().split(Pattern.quote("-"))[0];
                            long start1 = Long.parseLong(prefix1);
                            long start2 = Long.parseLong(prefix2);
                            if (start1 == start2) {
                                return 0;
                            }
                            return start1 < start2 ? -1 : 1;
                        }
                    });
                    for (File chunkFile : files) {
                        // Only the lowest chunk sets the position; later chunks follow it because
                        // the channel shares the file pointer and advances with each transfer.
                        if (channel == null) {
                            randomAccessFile.seek(Long.valueOf(chunkFile.getName().split(Pattern.quote("-"))[0]));
                            channel = randomAccessFile.getChannel();
                        }
                        fileInputStream = new FileInputStream(chunkFile);
                        iChannel = fileInputStream.getChannel();
                        iChannel.transferTo(0, iChannel.size(), channel);
                        iChannel.force(true);
                        fileInputStream.close();
                        chunkFile.delete();
                    }
                    new File(DownloadTask.getPartDir(downloadInfo.downloadId)).delete();
                }
            }
        } catch (IOException e) {
            error = "IOException on DlChunks[@IS_RESUMEABLE_DOWNLOADED]";
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e2) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e3) {
                }
            }
        }
        return error;
    }

    public final String downloadRemaining(RandomAccessFile randomAccessFile) {
        long currentOffset;
        // Chunk length from the inclusive range; for 0-332 this is 333.
        long contentLength = (endOffset - startOffset) + 1;
        try {
            // The chunk file's length is the count of bytes already saved, so each request starts
            // at startOffset plus that length.
            currentOffset = randomAccessFile.length();
            while (currentOffset < contentLength) {
                if (!controller.canceled) {
                    ProbeResult result = fetchChunk(startOffset + currentOffset, randomAccessFile);
                    if (result.error != null) {
                        return result.error;
                    }
                    // Progress is measured again from the file length after every request.
                    currentOffset = randomAccessFile.length();
                    // A successful request resets the retry budget, so the ten retries apply to
                    // each request, not to the whole chunk.
                    retryCount = -1;
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            return "IOException on DlChunks[@download_start]";
        }
        return null;
    }

    /**
     * Requests one range from currentOffset, capped by the slow-speed limit, and retries failed
     * requests after a 2-second pause. Returns the last ProbeResult, whose error is null on
     * success.
     */
    public final ProbeResult fetchChunk(long currentOffset, RandomAccessFile randomAccessFile) {
        long chunkEndOffset = this.endOffset;

        int maxChunkBytes;
        Context context = controller.context;
        // A loaded SlowSpeedSetting takes precedence. Otherwise the stored preference is read in
        // kilobytes and converted to bytes, and -1 stays -1, which is below the threshold and so
        // means no limit.
        SlowSpeedSetting setting = FileUtils.slowSpeedSetting;
        if (setting != null) {
            maxChunkBytes = SlowSpeedSetting.getChunkBytes(FileUtils.slowSpeedSetting);
        } else {
            maxChunkBytes = FileUtils.intPref(context, "sp_slow_speed_chunks", -1);
            if (maxChunkBytes != -1) {
                maxChunkBytes *= 1024;
            }
        }
        // Requests are only limited in size when the limit is at least 30 KB
        if (maxChunkBytes >= 30720) {
            // Example: a 64 KB setting gives 65536 bytes, so a request from offset 1000 with
            // endOffset 500000 ends at 66536.
            chunkEndOffset = Math.min(currentOffset + maxChunkBytes, this.endOffset);
        }
        ProbeResult probeResult = FileUtils.fetchRange(new ByteRange(url, currentOffset, chunkEndOffset), controller, randomAccessFile);
        // Retry up to 10 times, waiting 2 seconds before each attempt
        while (probeResult.error != null && !controller.canceled && ++retryCount < 10) {
            String error;
            try {
                Thread.sleep(2000L);
                if (probeResult.error.equals("MISMATCHED_ERROR")) {
                    // A MISMATCHED_ERROR trims FileUtils.headerSize plus FileUtils.footerSize
                    // bytes off the chunk file, never below zero, so the retry starts earlier and
                    // fetches those bytes again.
                    long length = randomAccessFile.length() - FileUtils.headerSize - FileUtils.footerSize;
                    if (length <= 0) {
                        length = 0;
                    }
                    randomAccessFile.setLength(length);
                } else if (FileUtils.isLowStorage(DownloadManager.downloadDir)) {
                    probeResult.error = "OUT OF MEMORY";
                    return probeResult;
                }
                // Each retry resumes from the chunk file's current length and uses the source URL
                // from the last result.
                long retryOffset = randomAccessFile.length() + this.startOffset;
                chunkEndOffset = this.endOffset;
                if (maxChunkBytes >= 30720) {
                    chunkEndOffset = Math.min(retryOffset + maxChunkBytes, this.endOffset);
                }
                probeResult = FileUtils.fetchRange(new ByteRange(probeResult.sourceUrl, retryOffset, chunkEndOffset), controller, randomAccessFile);
                continue;
            } catch (InterruptedException e) {
                error = probeResult.error + ", Retries thread interrupted on DlChunks[@downloading]";
            } catch (IOException e2) {
                error = "IOException on DlChunks[@downloading]";
                if (probeResult.error != null) {
                    error = probeResult.error + ", " + error;
                }
            }
            // An interrupt or IO failure during a retry replaces the error with a combined message
            // and ends the retry loop.
            probeResult.error = error;
            break;
        }
        return probeResult;
    }
}
