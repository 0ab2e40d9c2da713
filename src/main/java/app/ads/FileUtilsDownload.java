package app.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;

import app.download.ByteRange;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.download.DownloadState;
import app.download.DownloadTask;
import app.download.ProbeResult;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhActivityS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Part of FileUtils while the areas are written apart; merged into FileUtils afterwards. */
public class FileUtilsDownload extends FileUtilsFiles1 {

    /**
     * Bytes cut from the end of a chunk file after a mismatched answer, so that the bytes written
     * around it are fetched again.
     */
    public static long headerSize = 4096;
    public static long footerSize = 4096;

    /** Below this much free space in the save folder a failure is reported as "OUT OF MEMORY". */
    public static final long LOW_STORAGE_BYTES = 5242880L;

    /**
     * Opens a GET for the range: "bytes=start-end" when start is set, the whole body when it is -1.
     * Redirects are followed; the body comes uncompressed so byte offsets hold.
     */
    public static HttpURLConnection openRange(ByteRange range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(range.url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (range.start >= 0) {
            connection.setRequestProperty("Range", "bytes=" + range.start + "-" + (range.end >= 0 ? String.valueOf(range.end) : ""));
        }
        return connection;
    }

    /** The numbers of a "bytes start-end/total" Content-Range, -1 for each one missing or "*". */
    public static long[] parseContentRange(String contentRange) {
        long[] values = {-1, -1, -1};
        if (contentRange == null) {
            return values;
        }
        String value = contentRange.trim();
        if (value.startsWith("bytes")) {
            value = value.substring(5).trim();
        }
        int slash = value.indexOf('/');
        String span = slash == -1 ? value : value.substring(0, slash);
        String total = slash == -1 ? "*" : value.substring(slash + 1).trim();
        int dash = span.indexOf('-');
        try {
            if (dash != -1) {
                values[0] = Long.parseLong(span.substring(0, dash).trim());
                values[1] = Long.parseLong(span.substring(dash + 1).trim());
            }
            if (!total.equals("*")) {
                values[2] = Long.parseLong(total);
            }
        } catch (NumberFormatException e) {
        }
        return values;
    }

    public static long contentLength(HttpURLConnection connection) {
        String length = connection.getHeaderField("Content-Length");
        if (length != null) {
            try {
                return Long.parseLong(length.trim());
            } catch (NumberFormatException e) {
            }
        }
        return -1;
    }

    public static String connectionError(IOException e, String where) {
        return e.getClass().getSimpleName() + (e.getMessage() != null ? ": " + e.getMessage() : "") + " on " + where;
    }

    /**
     * Asks for the range and reads the answer's headers. The sourceUrl of the result is the URL
     * after redirects. A ranged answer (206) makes the download resumable (isPaused), and saves the
     * total size, dropping chunks kept for another size; ready is then true. An answer that ignores
     * the range (200) has its whole body written to file, or else to the stage's part file, and
     * ready is false.
     */
    public static ProbeResult probe(ByteRange range, DownloadTask task, RandomAccessFile file) {
        ProbeResult result = new ProbeResult(range.url);
        DownloadInfo info = task.state;
        HttpURLConnection connection = null;
        try {
            connection = openRange(range);
            int code = connection.getResponseCode();
            result.sourceUrl = connection.getURL().toString();
            if (task.canceled) {
                return result;
            }
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                long total = parseContentRange(connection.getHeaderField("Content-Range"))[2];
                info.isPaused = true;
                if (total > 0) {
                    String key = FileUtils.prefKey(Long.valueOf(info.downloadId));
                    long saved = FileUtils.longPref(task.context, key, -1L);
                    if (saved != -1L && saved != total) {
                        // The file changed on the server: the chunks kept so far belong to another one.
                        deleteChunks(info.downloadId);
                        new File(DownloadTask.getPartPath(info.downloadId, task.stage)).delete();
                    }
                    FileUtils.longPref(task.context, key, total);
                    info.totalSize = total;
                } else {
                    info.totalSize = -1L;
                }
                result.ready = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                info.isPaused = false;
                info.totalSize = contentLength(connection);
                task.startProgressTimer();
                InputStream in = connection.getInputStream();
                long written;
                if (file != null) {
                    file.setLength(0);
                    written = copy(in, null, file, task);
                } else {
                    OutputStream out = new FileOutputStream(DownloadTask.getPartPath(info.downloadId, task.stage));
                    try {
                        written = copy(in, out, null, task);
                    } finally {
                        out.close();
                    }
                }
                in.close();
                if (!task.canceled && info.totalSize != -1 && written != info.totalSize) {
                    result.error = "Connection lost: " + written + " of " + info.totalSize + " bytes received on DlProbe";
                }
                result.ready = false;
            } else {
                result.error = "HTTP " + code + (connection.getResponseMessage() != null ? " " + connection.getResponseMessage() : "") + " on DlProbe";
            }
        } catch (IOException e) {
            result.error = connectionError(e, "DlProbe");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * One ranged GET whose body is appended to file. An answer that is not the asked range (not
     * 206, another start, or a body shorter than announced) gives "MISMATCHED_ERROR".
     */
    public static ProbeResult fetchRange(ByteRange range, DownloadTask task, RandomAccessFile file) {
        ProbeResult result = new ProbeResult(range.url);
        HttpURLConnection connection = null;
        try {
            connection = openRange(range);
            int code = connection.getResponseCode();
            result.sourceUrl = connection.getURL().toString();
            if (task.canceled) {
                return result;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                result.error = code == HttpURLConnection.HTTP_OK ? "MISMATCHED_ERROR" : "HTTP " + code + " on DlChunks[@fetch]";
                return result;
            }
            long[] span = parseContentRange(connection.getHeaderField("Content-Range"));
            if (span[0] != range.start) {
                result.error = "MISMATCHED_ERROR";
                return result;
            }
            long wanted = range.end - range.start + 1;
            long announced = contentLength(connection);
            InputStream in = connection.getInputStream();
            long written = copyAtMost(in, file, task, wanted);
            in.close();
            if (task.canceled) {
                return result;
            }
            if (written == 0) {
                result.error = "No data received on DlChunks[@fetch]";
            } else if (announced != -1 && written < Math.min(announced, wanted)) {
                result.error = "MISMATCHED_ERROR";
            }
        } catch (IOException e) {
            result.error = connectionError(e, "DlChunks[@fetch]");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /** Copies the stream to out or to file until it ends or the task is canceled. */
    public static long copy(InputStream in, OutputStream out, RandomAccessFile file, DownloadTask task) throws IOException {
        byte[] buffer = new byte[16384];
        long written = 0;
        int read;
        while (!task.canceled && (read = in.read(buffer)) != -1) {
            if (out != null) {
                out.write(buffer, 0, read);
            } else {
                file.write(buffer, 0, read);
            }
            written += read;
        }
        return written;
    }

    /** Appends at most max bytes of the stream to file. */
    public static long copyAtMost(InputStream in, RandomAccessFile file, DownloadTask task, long max) throws IOException {
        byte[] buffer = new byte[16384];
        long written = 0;
        int read;
        while (written < max && !task.canceled
                && (read = in.read(buffer, 0, (int) Math.min(buffer.length, max - written))) != -1) {
            file.write(buffer, 0, read);
            written += read;
        }
        return written;
    }

    /** True when the folder has less than LOW_STORAGE_BYTES free. */
    public static boolean isLowStorage(String dir) {
        File file = new File(dir);
        return file.exists() && file.getUsableSpace() < LOW_STORAGE_BYTES;
    }

    /** The row of the downloads list for the info (see DownloadState for what each field shows). */
    public static DownloadState toState(DownloadInfo info) {
        DownloadState state = new DownloadState();
        state.id = info.downloadId;
        state.statusText = info.fileName;
        state.error = info.createdTime != -1 ? FileUtils.fromHtml("<b>Waiting in queue</b>") : info.htmlDescription;
        state.filePath = info.statusText;
        state.fileName = info.errorText;
        state.finished = info.isCompleted;
        state.threadCount = info.progress;
        state.percent = info.status;
        state.paused = info.isPaused;
        if (info.fileName != null) {
            state.icon = FileUtils.fileIcon(FileUtils.getMimeType(info.fileName), info.fileName);
        }
        return state;
    }

    /**
     * Shows the task's state in its progress notification (what 0, the final update, leaves the
     * notification to the caller, which removes it), and, when toList is set, in the downloads list
     * if it is open.
     */
    public static void notifyUpdate(DownloadTask task, int what, boolean toList) {
        DownloadInfo info = task.state;
        if (what != 0 && task.notification != null) {
            synchronized (task.notification) {
                RemoteViews views = task.notification.remoteViews;
                if (info.progress == -1) {
                    views.setProgressBar(R.id.fxdl_dl_progress, 100, 0, true);
                } else {
                    views.setProgressBar(R.id.fxdl_dl_progress, 100, info.progress, false);
                }
                views.setTextViewText(R.id.fxdl_dl_percent, info.htmlDescription != null ? info.htmlDescription : "Downloading...");
                if (info.statusText != null) {
                    views.setTextViewText(R.id.fxdl_dl_speed, info.statusText);
                    views.setViewVisibility(R.id.fxdl_dl_speed, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.fxdl_dl_speed, View.GONE);
                }
                if (info.errorText != null) {
                    views.setTextViewText(R.id.fxdl_dl_time, info.errorText);
                    views.setViewVisibility(R.id.fxdl_dl_time, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.fxdl_dl_time, View.GONE);
                }
                if (info.status != 1) {
                    views.setViewVisibility(R.id.fxdl_dl_close, View.GONE);
                }
                task.notification.cancelDoneNotification();
            }
        }
        if (toList) {
            Handler handler = DlrokhActivityS.handler;
            if (handler != null) {
                handler.obtainMessage(10, info).sendToTarget();
            }
        }
    }

    /** Bytes of the download on disk: its part files and its chunk files. */
    public static long getDownloadedBytes(long id) {
        long bytes = new File(DownloadTask.getPartPath(id, null)).length()
                + new File(DownloadTask.getPartPath(id, "extra")).length();
        File[] chunks = new File(DownloadTask.getPartDir(id)).listFiles();
        if (chunks != null) {
            for (File chunk : chunks) {
                bytes += chunk.length();
            }
        }
        return bytes;
    }

    public static void deleteChunks(long id) {
        File dir = new File(DownloadTask.getPartDir(id));
        File[] chunks = dir.listFiles();
        if (chunks != null) {
            for (File chunk : chunks) {
                chunk.delete();
            }
        }
        dir.delete();
    }

    /**
     * Deletes what the download left in the save folder: its part files, its chunks, an ffmpeg
     * output named after its id, and the finished file when finalPath is given.
     */
    public static void deleteDownloadFiles(long id, String finalPath) {
        new File(DownloadTask.getPartPath(id, null)).delete();
        new File(DownloadTask.getPartPath(id, "extra")).delete();
        deleteChunks(id);
        File[] files = new File(DownloadManager.downloadDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(id + ".")) {
                    file.delete();
                }
            }
        }
        if (finalPath != null) {
            new File(finalPath).delete();
        }
    }

    /** Removes the media store entry of a finished file; nothing when uri is null. */
    public static void deleteUriFile(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Fills DownloadManager.tasks, once, with the downloads saved in preferences ("sp_dl_ids" and
     * the JSON under each id). They come back stopped.
     */
    public static synchronized void loadSaved(Context context) {
        if (DownloadManager.tasks != null) {
            return;
        }
        HashMap<Long, DownloadInfo> tasks = new HashMap<>();
        Set<String> ids = FileUtils.stringSetPref(context, "sp_dl_ids", null);
        if (ids != null) {
            for (String id : new HashSet<String>(ids)) {
                String saved = FileUtils.stringPref(context, id, null);
                if (saved == null) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(saved);
                    DownloadInfo info = new DownloadInfo();
                    info.downloadId = Long.parseLong(id);
                    info.fileName = json.getString("dl_name");
                    info.filePath = json.getString("dl_url");
                    info.format = info.filePath;
                    info.downloadUrl = json.has("dl_from") ? json.getString("dl_from") : null;
                    info.chunkCount = json.optInt("dl_threads", 1);
                    info.totalSize = FileUtils.longPref(context, FileUtils.prefKey(id), -1L);
                    info.isPaused = info.totalSize != -1L;
                    info.htmlDescription = FileUtils.stoppedHtml(FileUtils.statusMessage(context, info));
                    tasks.put(Long.valueOf(info.downloadId), info);
                } catch (JSONException e) {
                } catch (NumberFormatException e) {
                }
            }
        }
        DownloadManager.tasks = tasks;
    }

    /** Saves the download as JSON under its id and adds the id to "sp_dl_ids". */
    public static void saveDownload(Context context, DownloadInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("dl_name", info.fileName);
            json.put("dl_url", info.format != null ? info.format : info.filePath);
            json.put("dl_from", info.downloadUrl);
            json.put("dl_threads", info.chunkCount);
        } catch (JSONException e) {
        }
        String id = String.valueOf(info.downloadId);
        FileUtils.stringPref(context, id, json.toString());
        Set<String> ids = FileUtils.stringSetPref(context, "sp_dl_ids", null);
        HashSet<String> updated = ids == null ? new HashSet<String>() : new HashSet<String>(ids);
        updated.add(id);
        FileUtils.stringSetPref(context, "sp_dl_ids", updated);
    }

    /** Key of the saved total size of the download's current stage. */
    public static String prefKey(Object id) {
        return id + "size";
    }

    /** dir/name, or dir/"name (n).ext" with the first n that is free. */
    public static File uniqueFile(String dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + " (" + i + ")" + ext);
        }
        return file;
    }

    /** The error of the download, or "Stopped" with what it has on disk. */
    public static String statusMessage(Context context, DownloadInfo info) {
        if (info.pageUrl != null) {
            return info.pageUrl;
        }
        long bytes = FileUtils.getDownloadedBytes(info.downloadId);
        return bytes > 0 ? "Stopped \u25CF " + Formatter.formatFileSize(context, bytes) + " downloaded" : "Stopped";
    }

    /** Icon of a download row or notification by its MIME type, or by the name's extension. */
    public static int fileIcon(String mime, String name) {
        if (mime == null) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".mkv") || lower.endsWith(".webm") || lower.endsWith(".mp4") || lower.endsWith(".3gp")) {
                mime = "video/*";
            } else if (lower.endsWith(".m4a") || lower.endsWith(".mp3") || lower.endsWith(".aac") || lower.endsWith(".opus") || lower.endsWith(".ogg")) {
                mime = "audio/*";
            } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif") || lower.endsWith(".webp")) {
                mime = "image/*";
            } else {
                return R.drawable.fxdl_ic_file_d;
            }
        }
        if (mime.startsWith("video")) {
            return R.drawable.fxdl_ic_video_d;
        }
        if (mime.startsWith("audio")) {
            return R.drawable.fxdl_ic_audio_d;
        }
        if (mime.startsWith("image")) {
            return R.drawable.fxdl_ic_image_d;
        }
        return R.drawable.fxdl_ic_file_d;
    }

    /** E.g. 45 gives "45s left", 125 "2m 5s left", 7260 "2h 1m left". */
    public static String formatTimeLeft(long seconds) {
        if (seconds < 60) {
            return seconds + "s left";
        }
        if (seconds < 3600) {
            return (seconds / 60) + "m " + (seconds % 60) + "s left";
        }
        if (seconds < 86400) {
            return (seconds / 3600) + "h " + (seconds % 3600 / 60) + "m left";
        }
        return (seconds / 86400) + "d " + (seconds % 86400 / 3600) + "h left";
    }

    /** E.g. "1 MB / 4 MB". */
    public static String progressText(String done, String total) {
        return done + " / " + total;
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** Plain text as HTML, first line only. */
    public static String firstLineHtml(String text) {
        String line = text == null ? "" : text.trim();
        int end = line.indexOf('\n');
        if (end != -1) {
            line = line.substring(0, end) + " ...";
        }
        return TextUtils.htmlEncode(line);
    }

    public static Spanned errorHtml(String message) {
        return FileUtils.fromHtml("<font color='#D32F2F'><b>&#10008; Error</b></font> &#9679; " + firstLineHtml(message));
    }

    public static Spanned stoppedHtml(String message) {
        return FileUtils.fromHtml("<b>&#9632; " + firstLineHtml(message) + "</b>");
    }

    public static Spanned completedHtml(String size) {
        String done = "<b>&#10004; Completed</b>";
        if (DownloadManager.idSuffix != null) {
            done = "<font color='#" + DownloadManager.idSuffix + "'>" + done + "</font>";
        }
        return FileUtils.fromHtml(done + " &#9679; " + size);
    }
}
