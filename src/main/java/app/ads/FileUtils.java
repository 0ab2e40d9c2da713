/*
 * Static helpers shared by the ad, download, browser and file-manager screens, holding no state of
 * their own beyond a few static settings. Preferences go through one private store, with read,
 * write or remove chosen by a sentinel argument. Downloads ask for byte ranges with openRange,
 * probe and fetchRange, read them with copy and report progress with notifyUpdate, while loadSaved
 * and saveDownload keep them as JSON in preferences. File operations list, sort, copy, move and
 * delete through java.io or, on storage that needs it, through SAF document Uris built from the
 * storage roots that init fills, reached through ensureDefaultPath.
 */
package app.ads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbedex.facebook.ApprokhAppSettingsActivityS;
import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhActivityS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.browser.FocusOnDismissListener;
import app.download.ByteRange;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.download.DownloadState;
import app.download.DownloadTask;
import app.download.ProbeResult;
import app.filebrowser.FileActions;
import app.filebrowser.FileItem;
import app.filebrowser.FileListAdapter;
import app.filebrowser.FileMenuListener;
import app.filebrowser.FileStats;
import app.filebrowser.TransferState;
import app.filebrowser.InfoAdapter;
import app.filebrowser.ItemKeyComparator;
import app.filebrowser.ItemTextUpdater;
import app.filebrowser.OpenFolderTask;
import app.filebrowser.OperationDialog;
import app.filebrowser.PathClickListener;
import app.filebrowser.RestoreListTask;
import app.filebrowser.SafUtils;
import app.filebrowser.ScrollDownRunnable;
import app.filebrowser.SortComparator;
import app.filebrowser.StorageDialog;

/**
 * The app's static helpers: preferences, dialogs, formatting, files and downloads.
 */
public class FileUtils {
    /**
     * Every *Pref helper goes through this one private file, so all keys share one namespace:
     * download ids, "<id>size" keys, "sp_dl_ids" and settings sit side by side.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fxdl_sp", Context.MODE_PRIVATE);
    }

    /** Reads the value when value is null, removes it when value is "[fxdl_sp_remove]", else writes it. */
    public static String stringPref(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (value == null)
            return sp.getString(key, null);
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // read right after a write sees the new value.
        if (value.equals("[fxdl_sp_remove]"))
            sp.edit().remove(key).apply();
        else
            sp.edit().putString(key, value).apply();
        // A write returns its own argument, and a removal returns the sentinel, not a stored
        // value.
        return value;
    }

    /** Reads the value (-1 when missing) when value is -1, else writes it. */
    public static int intPref(Context context, String key, int value) {
        SharedPreferences sp = prefs(context);
        // Because -1 is the read sentinel, -1 itself can never be stored; writing it reads
        // instead.
        if (value == -1)
            return sp.getInt(key, -1);
        sp.edit().putInt(key, value).apply();
        return value;
    }

    /** Reads the value (-1 when missing) when value is -1, removes it when value is -2930, else writes it. */
    public static long longPref(Context context, String key, long value) {
        SharedPreferences sp = prefs(context);
        // Neither -1 nor -2930 can be stored as a value, since both act as commands.
        if (value == -1L)
            return sp.getLong(key, -1L);
        if (value == -2930L)
            sp.edit().remove(key).apply();
        else
            sp.edit().putLong(key, value).apply();
        return value;
    }

    /** Reads the set when value is null, else writes it. */
    public static Set<String> stringSetPref(Context context, String key, HashSet<String> value) {
        SharedPreferences sp = prefs(context);
        // A write replaces the whole set. The set returned by getStringSet must not be modified,
        // so callers pass a fresh HashSet, as saveDownload does.
        if (value == null)
            return sp.getStringSet(key, null);
        sp.edit().putStringSet(key, value).apply();
        return value;
    }

    public static void showMessage(Context context, String title, String message) {
        // The dialog isn't returned, so the caller can't close it; DismissListener closes it on
        // OK.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DismissListener()).show();
    }

    /** As showMessage; OK puts the focus back on focusAfter, when given. */
    public static void showMessage(Context context, String title, String message, EditText focusAfter) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new FocusOnDismissListener(focusAfter)).show();
    }

    public static int dpToPx(int dp) {
        // The system display density is used, not a context's, so no Context is needed. Example:
        // 50 dp at density 2.75 gives round(137.5) = 138 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The MIME type of a file name or path by its extension, or null when it is unknown. */
    public static String getMimeType(String name) {
        // A slash after the last dot means the dot belongs to a folder, as in "a.b/c", so there is
        // no extension. The extension is lowercased first, so "x.MP4" is looked up as "mp4".
        int dot = name.lastIndexOf('.');
        if (dot < 0 || name.indexOf('/', dot) >= 0)
            return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * Slow-speed download settings given by the app settings: threads and chunk size in bytes.
     * While set it wins over the saved sp_slow_speed_* values; unless selected, applying the
     * download settings drops it.
     */
    public static SlowSpeedSetting slowSpeedSetting;

    /** A message from the app settings ("title", "text", "url", "ok", "cancel", "purpose"; purpose 1 exits the app). */
    public static void showResponse(MainActivity activity, JSONObject response) {
        // A null response shows nothing.
        if (response == null)
            return;
        // purpose comes from the JSON and is 0 when missing; buildDialogData gets the whole
        // response for the dialog's texts.
        AppState.DialogData info = PurchaseHandler.buildDialogData(response, response.optInt("purpose", 0));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(info.title);
        builder.setMessage(info.message);
        // OK goes to OpenLinkDialogListener; Cancel goes to CloseMessageListener, which dismisses
        // and, for purpose 1, exits.
        builder.setPositiveButton(info.okLabel, new OpenLinkDialogListener(info, activity));
        builder.setNegativeButton(info.cancelLabel, new CloseMessageListener(info, activity));
        // A purpose 1 message can't be closed with Back or a tap outside, so the user has to pick
        // a button.
        builder.setCancelable(info.purpose != 1);
        builder.show();
    }

    /** The remove-ads offer: its OK button and its picture start the purchase. */
    public static void showPurchaseMessage(MainActivity activity, JSONObject data) {
        AppState.DialogData info = PurchaseHandler.buildDialogData(data, 0);
        View view = LayoutInflater.from(activity).inflate(R.layout.approkh_purchase_dia_s, null);
        TextView textView = view.findViewById(R.id.purchase_dia_text);
        textView.setText(info.message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(info.title);
        builder.setView(view);
        // No listener through the builder: a builder button closes the dialog on every tap, while
        // the listener set on the button below decides for itself.
        builder.setPositiveButton(info.okLabel, null);
        builder.setNegativeButton(info.cancelLabel, new DismissClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns null before the dialog is shown, so this wiring has to follow
        // dialog.show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PurchaseDialogListener(dialog, activity));
        // The picture is a second way to start the purchase, with its own listener.
        view.findViewById(R.id.purchase_dia_img).setOnClickListener(new PurchaseAltDialogListener(dialog, activity));
    }

    /** Shown while the store opens; the purchases listener closes it when the buy flow ends. */
    public static AlertDialog createPurchaseDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Remove Ads");
        builder.setMessage("Opening the store...");
        builder.setNegativeButton("Close", new DismissClickListener());
        // Returned unshown, so the caller can show it and keep the reference to close it later.
        return builder.create();
    }

    public static void showRewardedAd(Activity activity, AdManager adManager, AdManager.RewardState state) {
        // The flag is cleared before each show, so a reward earned in an earlier showing can't
        // count for this one.
        state.rewarded = false;
        state.rewardedAd.show(activity, new RewardedCallback(adManager, state, activity));
    }

    public static RewardedAd loadRewardedAd(Activity activity, AdManager adManager) {
        // The unit id comes from rewardState, and RewardedLoadCallback gets only that state, not
        // the manager.
        RewardedAd rewardedAd = new RewardedAd(activity, adManager.rewardState.adUnitId);
        rewardedAd.loadAd(AdManager.buildAdRequest(), new RewardedLoadCallback(adManager.rewardState));
        return rewardedAd;
    }

    /** A rewarded ad that didn't run to its end is made up for by the interstitial, shown now. */
    public static void reloadRewardAd(Activity activity, AdManager adManager) {
        adManager.rewardState.rewardPending = true;
        adManager.showAd(activity);
    }

    /** Threads and chunk size (KB) for new downloads, starting from the saved values. */
    public static void openDownloadSettings(ApprokhAppSettingsActivityS activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.approkh_dl_settings_dia_s, null);
        TextView threadsText = view.findViewById(R.id.dl_settings_threads_text);
        SeekBar threadsBar = view.findViewById(R.id.dl_settings_threads);
        TextView chunksText = view.findViewById(R.id.dl_settings_chunks_text);
        SeekBar chunksBar = view.findViewById(R.id.dl_settings_chunks);
        // intPref with -1 reads; a missing value is also -1, which gives 1 thread and a chunk bar
        // at 0 below.
        int threads = FileUtils.intPref(activity, "sp_slow_speed_threads", -1);
        int chunks = FileUtils.intPref(activity, "sp_slow_speed_chunks", -1);
        threadsBar.setProgress(threads == -1 ? 1 : threads);
        chunksBar.setProgress(chunks == -1 ? 0 : chunks);
        threadsText.setText("No. of threads: " + threadsBar.getProgress());
        // Below 30 KB a request isn't limited (see ChunkDownloader), so it shows as infinite
        ChunkSizeSeekListener chunkListener = new ChunkSizeSeekListener(30, chunksText);
        // Called by hand once so the chunk text shows the starting value before the bar is moved;
        // fromUser false marks it as no user change.
        chunkListener.onProgressChanged(chunksBar, chunksBar.getProgress(), false);
        threadsBar.setOnSeekBarChangeListener(new ThreadsSeekListener(threadsText, threadsBar));
        chunksBar.setOnSeekBarChangeListener(chunkListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Download Settings");
        builder.setView(view);
        // Apply gets its listener from ApplySettingsOnShowListener after show, so a tap doesn't
        // close the dialog by itself.
        builder.setPositiveButton("Apply", null);
        builder.setNegativeButton("Cancel", new DismissClickListener());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ApplySettingsOnShowListener(dialog, threadsBar, activity, chunksBar));
        dialog.show();
    }

    /**
     * A custom HTTP request asked for by the page's script: cookie is sent as the Cookie header,
     * method defaults to GET, data is sent as the body, and id is handed back with the answer.
     */
    public static class RequestData {
        public String cookie;
        public HashMap<String, String> headers;
        public String method;
        public String data;
        public String id;
    }

    /**
     * With ignoreCase only the first prefix.length() characters are compared, and a prefix longer
     * than str gives false.
     */
    public static boolean startsWith(String str, String prefix, boolean ignoreCase) {
        if (!ignoreCase)
            return str.startsWith(prefix);
        return str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Requests url off the UI thread, then hands the answer to the page's script by calling the
     * function named callbackId with one object: {id, status, data, error}. status is the HTTP
     * code, or -1 when no answer came (error then holds the reason). resultCallback gets what the
     * call returns and may be null.
     */
    public static AsyncTask requestUrl(final WvrokhActivityS activity, final String url, final String callbackId,
                                       final RequestData request, final ValueCallback<String> resultCallback) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject answer = new JSONObject();
                HttpURLConnection connection = null;
                try {
                    // id is put first, so the script gets it back even when the request fails.
                    if (request != null) answer.put("id", request.id);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // 30 s to connect and 30 s for any single read; a stalled server ends as
                    // status -1 with the timeout's message.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    if (request != null) {
                        // The method has to be set before the body is written; an unknown method
                        // throws ProtocolException and ends as status -1.
                        if (request.method != null) connection.setRequestMethod(request.method);
                        if (request.cookie != null) connection.setRequestProperty("Cookie", request.cookie);
                        if (request.headers != null) {
                            for (Map.Entry<String, String> header : request.headers.entrySet())
                                connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                        if (request.data != null) {
                            // With output enabled, HttpURLConnection turns a GET into a POST, so a
                            // body given with no method goes as POST.
                            connection.setDoOutput(true);
                            OutputStream out = connection.getOutputStream();
                            out.write(request.data.getBytes("UTF-8"));
                            out.close();
                        }
                    }
                    // getResponseCode sends the request if that hasn't happened yet and waits for
                    // the status line.
                    int status = connection.getResponseCode();
                    // From 400 up the body is in the error stream, which is null when the server
                    // sent none; data is then an empty string.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1)
                            body.write(buffer, 0, read);
                        in.close();
                    }
                    answer.put("status", status);
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    answer.put("data", body.toString("UTF-8"));
                } catch (Exception e) {
                    try {
                        answer.put("status", -1);
                        // String.valueOf turns a null message into the text "null", so error is
                        // always present on failure.
                        answer.put("error", String.valueOf(e.getMessage()));
                    } catch (JSONException ignored) {
                    }
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return answer;
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                // The activity may have closed during the request; the answer is then dropped
                // instead of being run in a finished WebView.
                if (activity.isFinishing() || activity.webView == null) return;
                // callbackId goes in front of "(" as it is, so it has to be a plain function name;
                // the JSON text is already a valid script literal.
                activity.webView.evaluateJavascript(callbackId + "(" + answer.toString() + ");", resultCallback);
            }
        };
        // The shared thread pool lets several page requests run at once instead of queueing on
        // AsyncTask's serial executor.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The quality chooser: one radio row for each entry of formats; Download needs a choice and
     * then opens the download dialog for it (DialogShowListener).
     */
    public static void onDownloadOptions(Context context, String from, JSONArray formats) {
        View layout = LayoutInflater.from(context).inflate(R.layout.approkh_dl_options_dia_s, null);
        RecyclerView recyclerView = layout.findViewById(R.id.dl_options_rv);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select a quality");
        builder.setView(layout);
        builder.setPositiveButton("Download", null);
        builder.setNegativeButton("Cancel", new DismissListener());
        AlertDialog dialog = builder.create();
        // The Download button exists only once the dialog is shown, so the list and the button are
        // wired in DialogShowListener.
        dialog.setOnShowListener(new DialogShowListener(context, recyclerView, formats, dialog, from));
        dialog.show();
    }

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
        // 20 s to connect and 30 s per read; a timeout throws, and the callers report it through
        // connectionError.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (range.start >= 0) {
            // Example: start 1000 with end 1999 gives "bytes=1000-1999", 1000 bytes; with end -1
            // it gives "bytes=1000-", everything from byte 1000 on.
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
        // A bad number stops parsing at that point and keeps what was read: "bytes 0-x/100" gives
        // {0, -1, -1}, losing the total too.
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

    /**
     * A missing or malformed header gives -1, which the callers treat as an unknown size.
     */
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
        // Example: an IOException with message "x" in probe reads "IOException: x on DlProbe";
        // with no message the ": x" part is left out.
        return e.getClass().getSimpleName() + (e.getMessage() != null ? ": " + e.getMessage() : "") + " on " + where;
    }

    /**
     * Asks for the range and reads the answer's headers. The sourceUrl of the result is the URL
     * after redirects. A ranged answer (206) makes the download resumable (canResume), and saves the
     * total size, dropping chunks kept for another size; ready is then true. An answer that ignores
     * the range (200) has its whole body written to file, or else to the stage's part file, and
     * ready is false.
     */
    public static ProbeResult probe(ByteRange range, DownloadTask task, RandomAccessFile file) {
        // sourceUrl starts as the requested URL and is replaced once an answer arrives, so a
        // failure while connecting keeps the original.
        ProbeResult result = new ProbeResult(range.url);
        DownloadInfo info = task.state;
        HttpURLConnection connection = null;
        try {
            connection = openRange(range);
            // getResponseCode connects and follows redirects; after it, getURL gives the final
            // address.
            int code = connection.getResponseCode();
            result.sourceUrl = connection.getURL().toString();
            // A cancel while connecting returns with no error and ready false; only task.canceled
            // tells it apart.
            if (task.canceled) {
                return result;
            }
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // Only the total matters here. A "*" total or a missing header gives -1, and the
                // size then counts as unknown.
                long total = parseContentRange(connection.getHeaderField("Content-Range"))[2];
                info.canResume = true;
                if (total > 0) {
                    // The key is "<id>size", the same one loadSaved reads back to set canResume
                    // after a restart.
                    String key = FileUtils.prefKey(Long.valueOf(info.downloadId));
                    long saved = FileUtils.longPref(task.context, key, -1L);
                    // -1 means no size was saved before, so a first probe never deletes anything.
                    if (saved != -1L && saved != total) {
                        // The file changed on the server: the chunks kept so far belong to another one.
                        deleteChunks(info.downloadId);
                        new File(DownloadTask.getPartPath(info.downloadId, task.stage)).delete();
                    }
                    // Saved even when unchanged, which keeps the key in place for loadSaved.
                    FileUtils.longPref(task.context, key, total);
                    info.totalSize = total;
                } else {
                    info.totalSize = -1L;
                }
                result.ready = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                // A 200 means the server ignored the Range header: nothing can be resumed, so the
                // whole body is taken in this one request.
                info.canResume = false;
                // contentLength may be -1, for example for a chunked answer, and then no size
                // check follows the copy.
                info.totalSize = contentLength(connection);
                // On this path the body is read inside probe itself, so the progress timer starts
                // here.
                task.startProgressTimer();
                InputStream in = connection.getInputStream();
                long written;
                if (file != null) {
                    // setLength(0) drops anything written earlier, since this body starts at byte
                    // 0.
                    file.setLength(0);
                    // Long.MAX_VALUE means no limit: copy reads until the stream ends or the task
                    // is canceled.
                    written = copy(in, null, file, task, Long.MAX_VALUE);
                } else {
                    // FileOutputStream without append truncates the part file for the same reason.
                    OutputStream out = new FileOutputStream(DownloadTask.getPartPath(info.downloadId, task.stage));
                    try {
                        written = copy(in, out, null, task, Long.MAX_VALUE);
                    } finally {
                        out.close();
                    }
                }
                in.close();
                // Example: a Content-Length of 1000 with 600 bytes read gives "Connection lost:
                // 600 of 1000 bytes received on DlProbe"; a canceled task reports nothing.
                if (!task.canceled && info.totalSize != -1 && written != info.totalSize) {
                    result.error = "Connection lost: " + written + " of " + info.totalSize + " bytes received on DlProbe";
                }
                // ready false also on success: the body is already on disk, so no ranged fetch is
                // needed for it.
                result.ready = false;
            } else {
                // Any other code, 404 for example, becomes an error with the status text when
                // there is one.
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
            // A 200 here means the whole file came instead of the range, so it counts as a
            // mismatch rather than an HTTP failure.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                result.error = code == HttpURLConnection.HTTP_OK ? "MISMATCHED_ERROR" : "HTTP " + code + " on DlChunks[@fetch]";
                return result;
            }
            long[] span = parseContentRange(connection.getHeaderField("Content-Range"));
            // A different start would put bytes at the wrong offset in the chunk file, so nothing
            // is read.
            if (span[0] != range.start) {
                result.error = "MISMATCHED_ERROR";
                return result;
            }
            // Both bounds are inclusive: 1000-1999 wants 1999 - 1000 + 1 = 1000 bytes, and copy
            // stops there even if the server sends more.
            long wanted = range.end - range.start + 1;
            long announced = contentLength(connection);
            InputStream in = connection.getInputStream();
            long written = copy(in, null, file, task, wanted);
            in.close();
            if (task.canceled) {
                return result;
            }
            // An empty body is its own error. Otherwise at least the smaller of the announced and
            // wanted lengths has to arrive: wanted 1000 with Content-Length 1000 and 700 read is a
            // mismatch, and with no Content-Length only an empty body fails.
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

    /** Copies at most max bytes of the stream to out or to file until it ends or the task is canceled. */
    public static long copy(InputStream in, OutputStream out, RandomAccessFile file, DownloadTask task, long max) throws IOException {
        byte[] buffer = new byte[16384];
        long written = 0;
        int read;
        // The cancel flag is checked before each read, so a cancel takes effect after at most one
        // more buffer of 16384 bytes.
        while (written < max && !task.canceled
                && (read = in.read(buffer, 0, (int) Math.min(buffer.length, max - written))) != -1) {
            // out wins when both are given; file is used only when out is null.
            if (out != null) {
                out.write(buffer, 0, read);
            } else {
                file.write(buffer, 0, read);
            }
            written += read;
        }
        return written;
    }

    /** True when the folder has less than LOW_STORAGE_BYTES free. */
    public static boolean isLowStorage(String dir) {
        File file = new File(dir);
        // getUsableSpace gives 0 for a path that doesn't exist, so the exists check keeps a
        // missing folder from counting as full.
        return file.exists() && file.getUsableSpace() < LOW_STORAGE_BYTES;
    }

    /** The row of the downloads list for the info (see DownloadState for what each field shows). */
    public static DownloadState toState(DownloadInfo info) {
        DownloadState state = new DownloadState();
        state.id = info.downloadId;
        state.fileName = info.fileName;
        // A download waiting in the queue (queueTime not -1) shows the queue text instead of its
        // own description.
        state.htmlDescription = info.queueTime != -1 ? FileUtils.fromHtml("<b>Waiting in queue</b>") : info.htmlDescription;
        state.speedLabel = info.speedLabel;
        state.timeLeftText = info.timeLeftText;
        state.inProgress = info.inProgress;
        state.progress = info.progress;
        state.status = info.status;
        state.canResume = info.canResume;
        if (info.fileName != null) {
            // An unknown extension gives a null MIME type, and fileIcon then falls back to its own
            // list of extensions.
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
        // what 0 skips the notification part completely, as does a task without a notification.
        if (what != 0 && task.notification != null) {
            // The lock keeps two callers from editing and posting the same RemoteViews at the same
            // time.
            synchronized (task.notification) {
                RemoteViews views = task.notification.remoteViews;
                // progress -1 means the size is unknown, so the bar turns indeterminate instead of
                // showing 0%.
                if (info.progress == -1) {
                    views.setProgressBar(R.id.fxdl_dl_progress, 100, 0, true);
                } else {
                    views.setProgressBar(R.id.fxdl_dl_progress, 100, info.progress, false);
                }
                views.setTextViewText(R.id.fxdl_dl_percent, info.htmlDescription != null ? info.htmlDescription : "Downloading...");
                if (info.speedLabel != null) {
                    views.setTextViewText(R.id.fxdl_dl_speed, info.speedLabel);
                    views.setViewVisibility(R.id.fxdl_dl_speed, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.fxdl_dl_speed, View.GONE);
                }
                if (info.timeLeftText != null) {
                    views.setTextViewText(R.id.fxdl_dl_time, info.timeLeftText);
                    views.setViewVisibility(R.id.fxdl_dl_time, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.fxdl_dl_time, View.GONE);
                }
                // The close button is hidden for any status other than 1 and never made visible
                // again here.
                if (info.status != 1) {
                    views.setViewVisibility(R.id.fxdl_dl_close, View.GONE);
                }
                task.notification.postUpdate();
            }
        }
        if (toList) {
            Handler handler = DlrokhActivityS.handler;
            if (handler != null) {
                // Message 10 carries the info to the downloads screen's static handler; while that
                // screen isn't open the handler is null and nothing is sent.
                handler.obtainMessage(10, info).sendToTarget();
            }
        }
    }

    /** Bytes of the download on disk: its part files and its chunk files. */
    public static long getDownloadedBytes(long id) {
        // The main part file (stage null) and the "extra" one; File.length gives 0 for a file that
        // doesn't exist.
        long bytes = new File(DownloadTask.getPartPath(id, null)).length()
                + new File(DownloadTask.getPartPath(id, "extra")).length();
        // Every file in the download's chunk folder counts; a missing folder lists as null and
        // adds nothing.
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
        // The folder goes last, after its files, since File.delete fails on a folder that still
        // holds anything.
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
                // Matches names like "<id>.mp4"; the dot keeps id 12 from matching a file of id
                // 123.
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
            // Any exception is swallowed, and the caller gets no result either way.
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Fills DownloadManager.tasks, once, with the downloads saved in preferences ("sp_dl_ids" and
     * the JSON under each id). They come back stopped.
     */
    public static synchronized void loadSaved(Context context) {
        // tasks null means not loaded yet; after the first call the map, even an empty one, makes
        // every later call return at once. The method is synchronized, so two first callers can't
        // both build it.
        if (DownloadManager.tasks != null) {
            return;
        }
        // The save folder is set here too, so deleteDownloadFiles has it once the downloads are
        // loaded.
        DownloadManager.downloadDir = MainActivity.getSaveFolder(context);
        HashMap<Long, DownloadInfo> tasks = new HashMap<>();
        Set<String> ids = FileUtils.stringSetPref(context, "sp_dl_ids", null);
        if (ids != null) {
            // Iterates a copy, since the set returned by getStringSet must not be modified or
            // relied on across writes.
            for (String id : new HashSet<String>(ids)) {
                String saved = FileUtils.stringPref(context, id, null);
                // An id whose JSON is gone is skipped but stays in "sp_dl_ids".
                if (saved == null) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(saved);
                    DownloadInfo info = new DownloadInfo();
                    // A non-numeric id throws NumberFormatException and that entry is skipped,
                    // like one with broken JSON.
                    info.downloadId = Long.parseLong(id);
                    info.fileName = json.getString("dl_name");
                    info.url = json.getString("dl_url");
                    info.mainUrl = info.url;
                    info.fromUrl = json.has("dl_from") ? json.getString("dl_from") : null;
                    // Entries saved without "dl_threads" get 1.
                    info.chunkCount = json.optInt("dl_threads", 1);
                    info.totalSize = FileUtils.longPref(context, FileUtils.prefKey(id), -1L);
                    // A saved total size means an earlier probe got a ranged answer, so the
                    // download is marked resumable.
                    info.canResume = info.totalSize != -1L;
                    // failReason is still null on a fresh info, so the row always gets the
                    // "Stopped" text, with the bytes on disk when there are any.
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
            json.put("dl_url", info.mainUrl != null ? info.mainUrl : info.url);
            // JSONObject.put with a null value removes the key, which loadSaved reads back as null
            // through has().
            json.put("dl_from", info.fromUrl);
            json.put("dl_threads", info.chunkCount);
        } catch (JSONException e) {
        }
        String id = String.valueOf(info.downloadId);
        FileUtils.stringPref(context, id, json.toString());
        Set<String> ids = FileUtils.stringSetPref(context, "sp_dl_ids", null);
        // A copy is made because the set from getStringSet must not be modified in place.
        HashSet<String> updated = ids == null ? new HashSet<String>() : new HashSet<String>(ids);
        updated.add(id);
        // Adding an id that is already there changes nothing, since the set keeps one copy.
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
        // dot > 0 keeps a leading dot as part of the name: ".nomedia" becomes ".nomedia (1)",
        // "a.mp4" becomes "a (1).mp4", then "a (2).mp4", and "a.tar.gz" becomes "a.tar (1).gz".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + " (" + i + ")" + ext);
        }
        return file;
    }

    /** The error of the download, or "Stopped" with what it has on disk. */
    public static String statusMessage(Context context, DownloadInfo info) {
        if (info.failReason != null) {
            return info.failReason;
        }
        long bytes = FileUtils.getDownloadedBytes(info.downloadId);
        return bytes > 0 ? "Stopped \u25CF " + Formatter.formatFileSize(context, bytes) + " downloaded" : "Stopped";
    }

    /** Icon of a download row or notification by its MIME type, or by the name's extension. */
    public static int fileIcon(String mime, String name) {
        // The name is checked against this fixed list only when the MIME type is unknown; a known
        // type never looks at the name.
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
        // Prefix checks, so any subtype maps to one icon: "video/mp4" and "video/webm" both give
        // the video icon.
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
        // From a day up: 90000 gives "1d 1h left".
        return (seconds / 86400) + "d " + (seconds % 86400 / 3600) + "h left";
    }

    /** E.g. "1 MB / 4 MB". */
    public static String progressText(String done, String total) {
        return done + " / " + total;
    }

    public static Spanned fromHtml(String html) {
        // The flags overload exists from API 24; FROM_HTML_MODE_LEGACY gives the same result as
        // the older single-argument call.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** Plain text as HTML, first line only. */
    public static String firstLineHtml(String text) {
        // Null becomes an empty string, and trimming first keeps a leading newline from cutting
        // everything away.
        String line = text == null ? "" : text.trim();
        int end = line.indexOf('\n');
        if (end != -1) {
            // Example: "Timeout\nmore" becomes "Timeout ...".
            line = line.substring(0, end) + " ...";
        }
        // Encoded last, so <, > and & in a message show as text inside the HTML the callers build
        // around it.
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
        // accentColorHex is put after a '#', so it holds the hex digits alone; null keeps the
        // default color.
        if (DownloadManager.accentColorHex != null) {
            done = "<font color='#" + DownloadManager.accentColorHex + "'>" + done + "</font>";
        }
        return FileUtils.fromHtml(done + " &#9679; " + size);
    }

    /**
     * The selected items, in list order. With mode 2 the items whose name already exists in target
     * are left out (they are skipped, not replaced).
     */
    public static ArrayList<FileItem> getSelectedFiles(FileListAdapter adapter, File target, int mode) {
        ArrayList<FileItem> selected = new ArrayList<>();
        // The indexes are read against adapter.items as it is now.
        for (int index : adapter.selectedIndexes) {
            FileItem item = adapter.items.get(index);
            if (mode == 2 && target != null && new File(target, item.dirFile.getName()).exists())
                continue;
            selected.add(item);
        }
        Collections.sort(selected, new ItemKeyComparator());
        return selected;
    }

    /** Takes the items out of the list, wherever they are now. */
    public static void removeItems(FileListAdapter adapter, ArrayList<FileItem> items) {
        for (FileItem item : items) {
            // Looked up afresh each time, because every removal shifts the positions of the items
            // after it.
            int index = adapter.items.indexOf(item);
            if (index == -1)
                continue;
            adapter.changeItem(null, index, null);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Puts items taken out by a cut back at the places they had. removeItems took them out first
     * to last, each position then following the removals before it, so they go back last to
     * first. They come back unselected.
     */
    public static void restoreItems(FileListAdapter adapter, ArrayList<FileItem> items) {
        ArrayList<FileItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new ItemKeyComparator());
        Collections.reverse(sorted);
        for (FileItem item : sorted) {
            int index = item.position;
            // A position of -1 or past the end puts the item at the end instead.
            if (index < 0 || index > adapter.itemCount)
                index = adapter.itemCount;
            // position is cleared once used, so a later restore puts the item at the end instead
            // of at an old place.
            item.position = -1;
            adapter.changeItem(item, index, null);
            adapter.notifyItemInserted(index);
        }
    }

    /** Where a new entry of the open folder goes: the first row in view, so it shows at once. */
    public static int findInsertIndex(FilerokhFolderActivityS activity) {
        RecyclerView.LayoutManager manager = activity.fileList.getLayoutManager();
        // Any other layout manager gives 0, the top.
        int index = manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : 0;
        // findFirstVisibleItemPosition gives -1 for an empty list, which becomes 0.
        if (index < 0 || index > activity.listAdapter.itemCount)
            index = 0;
        return index;
    }

    /**
     * The document Uri of file in treeUri, the tree granted for its storage root (its document id
     * is "<volume>:"). Null when the file is on no known storage root.
     */
    public static Uri toDocumentUri(Uri treeUri, File file) {
        String path = file.getAbsolutePath();
        // Roots are checked in order, internal storage first (see init), and the first prefix
        // match wins.
        for (String root : SafUtils.storageRoots) {
            if (!path.startsWith(root))
                continue;
            // Example: root "/storage/ABCD" and file "/storage/ABCD/Music/a.mp3" give
            // "Music/a.mp3", which is joined to the tree's id "ABCD:" as "ABCD:Music/a.mp3".
            String relative = path.substring(root.length());
            if (relative.startsWith("/"))
                relative = relative.substring(1);
            // The tree's own id is the prefix of every path below it, so treeUri has to be the
            // grant for that volume's root.
            String documentId = DocumentsContract.getTreeDocumentId(treeUri) + relative;
            return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        }
        return null;
    }

    /** Whether both paths are on the same storage root (a move there is a rename). */
    public static boolean sameStorage(String path1, String path2) {
        for (String root : SafUtils.storageRoots) {
            // The first root that path1 starts with decides; when none matches, the paths count as
            // on different storage.
            if (path1.startsWith(root))
                return path2.startsWith(root);
        }
        return false;
    }

    /**
     * Walks dir: adds it and every folder below it to dirs (a folder before its subfolders), and
     * counts its files and subfolders into stats, with their sizes when stats.countSizes is set.
     * stats.skipHidden leaves out the entries whose name starts with a dot. Either may be null.
     */
    public static void scanFolder(File dir, ArrayList<File> dirs, FileStats stats) {
        // dirs may be null when only counts are wanted, and stats null when only the folders are.
        if (dirs != null)
            dirs.add(dir);
        File[] children = dir.listFiles();
        // An unreadable folder is still added to dirs but adds nothing to stats.
        if (children == null)
            return;
        for (File child : children) {
            // A hidden folder is skipped whole, with everything below it.
            if (stats != null && stats.skipHidden && child.getName().startsWith("."))
                continue;
            if (child.isDirectory()) {
                if (stats != null)
                    stats.folderCount++;
                // Depth-first, so counts cover every level: a folder holding a/b gives 2 folders,
                // and a's own entry comes before b's in dirs.
                FileUtils.scanFolder(child, dirs, stats);
            } else if (stats != null) {
                stats.fileCount++;
                if (stats.countSizes)
                    stats.totalSize += child.length();
            }
        }
    }

    /**
     * Progress of a transfer, before source is handled. stats.bytesDone holds the bytes done and
     * stats.file the file being written, whose growing length the progress timer adds. A delete
     * (target null) counts the file as done. filesDone counts the files handled, shown as "i/n".
     */
    public static void trackProgress(FilerokhFolderActivityS activity, OperationDialog dialog, File source, File target, FileStats stats) {
        // A delete has nothing being written, so the whole file counts as done at once.
        if (target == null) {
            stats.bytesDone += source.length();
            stats.file = source;
        } else {
            // the file written before this one is complete
            if (stats.file != null)
                stats.bytesDone += stats.file.length();
            stats.file = target;
        }
        stats.filesDone++;
        // Posted to the UI thread since transfers run in the background; filesDone and fileCount
        // show as, for example, "3/10".
        activity.runOnUiThread(new ItemTextUpdater(dialog, source,
                Formatter.formatFileSize(activity, source.length()), stats.filesDone, stats.fileCount));
    }

    /**
     * Copies or moves the files (not the subfolders, which have their own turn) of srcDir into
     * dstDir through SAF; dstDirUri is dstDir's document. Files that fail go to held. Returns the
     * last error, or null; a missing destination or full storage ends it at once.
     */
    public static String transferFolderFiles(FilerokhFolderActivityS activity, File srcDir, File dstRoot, File dstDir,
                                             Uri treeUri, Uri dstDirUri, ArrayList<File> held, OperationDialog dialog,
                                             TransferState state, boolean move, boolean sameStorage) {
        File[] children = srcDir.listFiles();
        if (children == null)
            return null;
        String error = null;
        for (File child : children) {
            // Checked between files, so an abort ends the loop after the file in progress.
            if (state.aborted)
                break;
            if (child.isDirectory())
                continue;
            // Progress is recorded before each transfer, as trackProgress expects.
            FileUtils.trackProgress(activity, dialog, child, new File(dstDir, child.getName()), state.stats);
            String result = move
                    ? FileUtils.moveDocument(activity, child, dstDir, sameStorage, treeUri, dstDirUri, child.getName(), state)
                    : FileUtils.copyDocument(activity, child, dstDir, treeUri, dstDirUri, child.getName());
            if (result != null) {
                // The failed file is held and the loop goes on; only the two checks below end the
                // run early.
                held.add(child);
                error = result;
                // A destination root that is gone ends the whole run, since every later file would
                // fail the same way.
                if (!dstRoot.exists())
                    return "Target Folder Not Found";
                if (FileActions.hasEnoughSpace(dstRoot.getAbsolutePath(), child))
                    return "Insufficient Storage";
            }
        }
        return error;
    }

    /**
     * Deletes a file or an empty folder by the state of its storage root in rootStates: "normal"
     * through java.io, a tree Uri through SAF, "no_write" not at all. A folder that still holds
     * entries is kept. Returns an error, or null.
     */
    public static String deleteByRoot(FilerokhFolderActivityS activity, File file, HashMap<String, String> rootStates) {
        String path = file.getAbsolutePath();
        String status = "normal";
        // With rootStates null every root counts as "normal", so java.io deletes the file.
        if (rootStates != null) {
            for (String root : SafUtils.storageRoots) {
                // The first root the path starts with and that has an entry decides; a root with
                // no entry is passed over.
                if (path.startsWith(root) && rootStates.get(root) != null) {
                    status = rootStates.get(root);
                    break;
                }
            }
        }
        // "no_write" is checked before anything else, so nothing is tried on such a root.
        if (status.equals("no_write"))
            return "Error: [DELETE]No write access";
        if (file.isDirectory()) {
            // list() gives null for an unreadable folder, which counts as empty, so the delete is
            // still tried.
            String[] children = file.list();
            if (children != null && children.length > 0)
                return "Error: [DELETE]Folder not empty";
        }
        if (status.equals("normal"))
            return file.delete() ? null : "Error: [DELETE]Delete failed";
        // Any other state is taken as the tree Uri string of that root.
        return FileUtils.deleteDocument(activity, file, Uri.parse(status), null);
    }

    /** Deletes a file or folder through SAF; docUri, when null, is found in treeUri. */
    public static String deleteDocument(FilerokhFolderActivityS activity, File file, Uri treeUri, Uri docUri) {
        if (docUri == null)
            docUri = FileUtils.toDocumentUri(treeUri, file);
        if (docUri == null)
            return "Error: [SAF DELETE]Doc uri is null";
        try {
            // A false result and a FileNotFoundException give different errors, telling a vanished
            // file from a refused delete.
            if (DocumentsContract.deleteDocument(activity.getContentResolver(), docUri))
                return null;
        } catch (FileNotFoundException e) {
            return "Error: [SAF DELETE]File not found";
        }
        return "Error: [SAF DELETE]Delete failed";
    }

    /**
     * Copies file into dstDir under newName through SAF; dstDirUri, when null, is found in
     * treeUri. A failed copy leaves no partial file.
     */
    public static String copyDocument(FilerokhFolderActivityS activity, File file, File dstDir, Uri treeUri, Uri dstDirUri, String newName) {
        if (dstDirUri == null)
            dstDirUri = FileUtils.toDocumentUri(treeUri, dstDir);
        if (dstDirUri == null)
            return "Error: [SAF COPY]Target folder uri is null";
        ContentResolver resolver = activity.getContentResolver();
        // An unknown extension is created as "application/octet-stream".
        String mime = FileUtils.getMimeType(newName);
        Uri docUri;
        try {
            docUri = DocumentsContract.createDocument(resolver, dstDirUri, mime != null ? mime : "application/octet-stream", newName);
        } catch (FileNotFoundException e) {
            docUri = null;
        }
        if (docUri == null)
            return "Error: [SAF COPY]File creation failed";
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out;
            try {
                out = resolver.openOutputStream(docUri);
                if (out == null)
                    throw new IOException("no output stream");
            } catch (IOException e) {
                // in is closed here, since writeStream, which would close it, is never reached.
                in.close();
                throw e;
            }
            // writeStream closes both streams even when it fails; with state null it can't be
            // stopped midway.
            writeStream(in, out, null);
        } catch (IOException e) {
            try {
                // The new document is removed on any write failure, so no partial file is left at
                // the target.
                DocumentsContract.deleteDocument(resolver, docUri);
            } catch (FileNotFoundException ignored) {
            }
            return "Error: [SAF COPY]File copy failed";
        }
        return null;
    }

    /**
     * Moves file into dstDir under newName through SAF. On the same storage (API 24+) the document
     * is moved; otherwise it is copied and the source deleted by its root's state.
     */
    public static String moveDocument(FilerokhFolderActivityS activity, File file, File dstDir, boolean sameStorage, Uri treeUri,
                                      Uri dstDirUri, String newName, TransferState state) {
        // DocumentsContract.moveDocument exists from API 24; below that, or across storage, the
        // copy-and-delete path below is taken.
        if (sameStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri docUri = FileUtils.toDocumentUri(treeUri, file);
            Uri parentUri = FileUtils.toDocumentUri(treeUri, file.getParentFile());
            Uri targetUri = dstDirUri != null ? dstDirUri : FileUtils.toDocumentUri(treeUri, dstDir);
            // If any of the three Uris can't be built, the move falls through to copy and delete.
            if (docUri != null && parentUri != null && targetUri != null) {
                try {
                    ContentResolver resolver = activity.getContentResolver();
                    // A null result, like an exception, also falls through to copy and delete.
                    Uri moved = DocumentsContract.moveDocument(resolver, docUri, parentUri, targetUri);
                    if (moved != null) {
                        // The move keeps the source name, so a different newName needs a rename
                        // after it.
                        if (!newName.equals(file.getName()) && DocumentsContract.renameDocument(resolver, moved, newName) == null)
                            return "Error: [SAF MOVE]Rename failed";
                        return null;
                    }
                } catch (FileNotFoundException | RuntimeException e) {
                    // the provider can't move it: copy and delete instead
                }
            }
        }
        // Copy first and delete the source only if the copy worked, so a failure leaves the source
        // in place.
        String error = FileUtils.copyDocument(activity, file, dstDir, treeUri, dstDirUri, newName);
        if (error != null)
            return error;
        return FileUtils.deleteByRoot(activity, file, state.rootStates);
    }

    /**
     * Copies, moves or deletes file (a folder with all it holds) through java.io; target is its
     * place in dstDir. Entries that fail go to held. Returns the last error, or null; a missing
     * destination or full storage ends it at once, and an abort (state.aborted) stops it quietly.
     */
    public static String transferFile(File file, File target, File dstDir, ArrayList<File> held, boolean copy, boolean move,
                                      boolean delete, FilerokhFolderActivityS activity, OperationDialog dialog, TransferState state) {
        // Checked on entry, so an abort stops before each entry at every depth of the recursion.
        if (state.aborted)
            return null;
        if (delete) {
            if (file.isDirectory()) {
                String error = null;
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // A folder is emptied depth-first with a null target; its children's
                        // errors are kept, the last one winning.
                        String childError = FileUtils.transferFile(child, null, dstDir, held, false, false, true, activity, dialog, state);
                        if (childError != null)
                            error = childError;
                        // An abort returns at once and leaves the folder with whatever it still
                        // holds.
                        if (state.aborted)
                            return error;
                    }
                }
                // a folder that kept an entry stays
                if (error == null && !file.delete()) {
                    held.add(file);
                    error = "Error: [DELETE]Folder delete failed";
                }
                return error;
            }
            // The file is counted before the delete is tried, so a failed delete still moves the
            // count on.
            FileUtils.trackProgress(activity, dialog, file, null, state.stats);
            if (file.delete())
                return null;
            held.add(file);
            return "Error: [DELETE]File delete failed";
        }
        String label = move ? "MOVE" : "COPY";
        // replacing an entry with itself leaves it as it is
        if (target.getAbsolutePath().equals(file.getAbsolutePath()))
            return null;
        // The trailing slashes keep "/a/bc" from counting as inside "/a/b", while "/a/b/c" does.
        if (file.isDirectory() && (target.getAbsolutePath() + "/").startsWith(file.getAbsolutePath() + "/")) {
            held.add(file);
            return "Error: [" + label + "]A folder can't go inside itself";
        }
        // Folders aren't counted as files; only their files are, inside the recursion.
        if (!file.isDirectory())
            FileUtils.trackProgress(activity, dialog, file, target, state.stats);
        // on the same storage a move is a rename
        if (move && file.renameTo(target))
            return null;
        if (file.isDirectory()) {
            // A folder that already exists at target is merged into, not replaced.
            if (!target.isDirectory() && !target.mkdirs()) {
                held.add(file);
                // Checking dstDir tells a destination that has disappeared apart from a folder
                // that couldn't be made.
                return !dstDir.exists() ? "Target Folder Not Found" : "Error: [" + label + "]Folder creation failed";
            }
            String error = null;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    String childError = FileUtils.transferFile(child, new File(target, child.getName()), dstDir, held, copy, move, false,
                            activity, dialog, state);
                    if (childError != null) {
                        error = childError;
                        // These two errors stop the whole folder; any other only marks the entry
                        // and the loop goes on.
                        if (error.equals("Target Folder Not Found") || error.equals("Insufficient Storage"))
                            return error;
                    }
                    if (state.aborted)
                        return error;
                }
            }
            // The source folder is removed only when everything in it moved; one failure keeps it
            // with what is left.
            if (move && error == null && !file.delete()) {
                held.add(file);
                error = "Error: [MOVE]Source folder delete failed";
            }
            return error;
        }
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out;
            try {
                // FileOutputStream truncates an existing target, so a copy onto an existing file
                // replaces it.
                out = new FileOutputStream(target);
            } catch (IOException e) {
                // in is closed here because writeStream never receives it.
                in.close();
                throw e;
            }
            if (!writeStream(in, out, state)) {
                // aborted: a partial copy is no copy
                target.delete();
                return null;
            }
        } catch (IOException e) {
            // A failed copy leaves no partial target behind.
            target.delete();
            held.add(file);
            if (!dstDir.exists())
                return "Target Folder Not Found";
            if (FileActions.hasEnoughSpace(dstDir.getAbsolutePath(), file))
                return "Insufficient Storage";
            return "Error: [" + label + "]File copy failed";
        }
        // A move that couldn't be done by rename is a copy plus deleting the source; the copy
        // stays if that delete fails.
        if (move && !file.delete()) {
            held.add(file);
            return "Error: [MOVE]Source delete failed";
        }
        return null;
    }

    /** Copies in to out and closes both; false when state.aborted stopped it first. */
    private static boolean writeStream(InputStream in, OutputStream out, TransferState state) throws IOException {
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The abort check follows each read, so at most one 64 KB buffer is read but not
                // written; the caller then deletes the partial target.
                if (state != null && state.aborted)
                    return false;
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } finally {
            // Nested finally blocks: out is closed even if closing in throws.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * Opens the folder picker for a copy or move of the selection. It starts in the open folder,
     * which leads the exclude list, followed by the selected folders, so none of them can be picked.
     */
    public static void beginCopyMove(FileListAdapter adapter, boolean isMove) {
        FilerokhFolderActivityS activity = adapter.activity;
        String startPath = activity.getValidPath();
        // No valid open folder starts the picker at rootPath, the list of storage volumes.
        if (startPath == null)
            startPath = FilerokhFolderActivityS.rootPath;
        ArrayList<File> exclude = new ArrayList<>();
        exclude.add(new File(startPath));
        for (int index : adapter.selectedIndexes) {
            FileItem item = adapter.items.get(index);
            // item.selected marks a folder (see createFileItem), so only folders join the exclude
            // list, not files.
            if (item.selected)
                exclude.add(item.dirFile);
        }
        new StorageDialog(activity, exclude).showDialog(startPath, isMove ? "move" : "copy", isMove ? "Move to" : "Copy to");
    }

    /**
     * Hands the file to another app: to view it, or with share to send it. When no app takes its
     * type (or the type is unknown), the "open as" popup on anchor asks for one and comes back here.
     */
    public static void openFile(Context context, File file, boolean share, View anchor, String mime) {
        String type = mime != null ? mime : share ? "*/*" : null;
        if (type != null) {
            // getUriForFile throws when the authority, the package name plus ".lxfm_files",
            // matches no FileProvider of the app or the file is outside its paths.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".lxfm_files", file);
            Intent intent = new Intent(share ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
            if (share) {
                intent.setType(type);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.setDataAndType(uri, type);
            }
            // Lets the receiving app read the content Uri, which it otherwise couldn't open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Checked first, since startActivity throws ActivityNotFoundException when nothing can
            // take the intent.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(share ? Intent.createChooser(intent, "Share") : intent);
                return;
            }
        }
        // With no anchor the popup can't be placed, so only an error message is shown.
        if (anchor == null) {
            FileUtils.showMessage(context, "ERROR", "No app found to " + (share ? "share" : "open") + " this file.");
            return;
        }
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.filerokh_open_as_s, popup.getMenu());
        popup.setOnMenuItemClickListener(new FileMenuListener(context, file, share, anchor));
        popup.show();
    }

    /** Whether mime is of the type, e.g. "video" for "video/mp4". */
    public static boolean isMimeType(String mime, String type, boolean ignoreCase) {
        // Comparing "video/" with the slash keeps a type such as "videox/a" from matching "video".
        return mime != null && mime.regionMatches(ignoreCase, 0, type + "/", 0, type.length() + 1);
    }

    /**
     * The "Key=value<|>Key=value" info of an item after header: a folder's contents and size (as
     * the hidden-files setting shows them), a file's type and size, media duration and details.
     */
    public static String buildInfo(String header, FileListAdapter adapter, FileItem item) {
        Context context = adapter.activity;
        File file = item.dirFile;
        String info = header;
        if (item.selected) {
            FileStats stats = new FileStats(FilerokhFolderActivityS.showHiddenSetting != 1, true, true);
            FileUtils.scanFolder(file, null, stats);
            // The counts cover every depth: a folder with 2 files and a subfolder holding 3 shows
            // "5 file(s), 1 folder(s)".
            info += "<|>Contents=" + stats.fileCount + " file(s), " + stats.folderCount + " folder(s)";
            info += "<|>Size=" + Formatter.formatFileSize(context, stats.totalSize);
        } else {
            String mime = FileUtils.getMimeType(item.path);
            if (FileUtils.isMimeType(mime, "video", true) || FileUtils.isMimeType(mime, "audio", true)) {
                long duration = -1;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // setDataSource throws for an unreadable file; the catch leaves duration -1,
                    // so no Duration line is added.
                    retriever.setDataSource(file.getAbsolutePath());
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // METADATA_KEY_DURATION is a number of milliseconds given as text.
                    if (value != null)
                        duration = Long.parseLong(value.trim());
                } catch (RuntimeException e) {
                    // unreadable media: no duration
                } finally {
                    release(retriever);
                }
                // appendMediaInfo opens the file a second time for its other details.
                info = FileUtils.appendMediaInfo(info, duration != -1 ? FileUtils.formatDuration(duration) : null, file,
                        FileUtils.isMimeType(mime, "video", true));
            }
            info += "<|>Type=" + (mime != null ? mime : "Unknown");
            info += "<|>Size=" + Formatter.formatFileSize(context, file.length());
        }
        // File.lastModified gives 0 when the time can't be read.
        info += "<|>Added=" + FileUtils.formatDate(file.lastModified());
        info += "<|>Storage=" + file.getParent();
        return info;
    }

    /** Shows "Key=value" lines, split on "<|>", as a two-column list. */
    public static void showInfoDialog(Context context, String title, String info) {
        // A null click listener: taps on the rows do nothing.
        new AlertDialog.Builder(context).setTitle(title).setAdapter(new InfoAdapter(info), null)
                .setPositiveButton("OK", new DismissListener()).show();
    }

    /** Adds the duration (when known) and the video size or the audio's artist and album. */
    public static String appendMediaInfo(String info, String duration, File file, boolean isVideo) {
        if (duration != null)
            info += "<|>Duration=" + duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            if (isVideo) {
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Both sides are needed for a Resolution line.
                if (width != null && height != null)
                    info += "<|>Resolution=" + width + "x" + height;
            } else {
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                if (artist != null)
                    info += "<|>Artist=" + artist;
                if (album != null)
                    info += "<|>Album=" + album;
            }
        } catch (RuntimeException e) {
            // unreadable media: no details
        } finally {
            release(retriever);
        }
        return info;
    }

    public static void release(MediaMetadataRetriever retriever) {
        try {
            // From API 29 release() declares IOException; catching Exception covers that and any
            // runtime failure.
            retriever.release();
        } catch (Exception e) {
            // nothing left to free
        }
    }

    public static String formatDate(long time) {
        // A new SimpleDateFormat on each call, since the class isn't thread-safe; the pattern
        // follows the default locale's month names.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long ms) {
        // Negative input counts as 0. Example: 65000 ms gives "1:05", and 3725000 ms (3725 s)
        // gives "1:02:05".
        long seconds = Math.max(ms, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Once a media thumbnail is in, shows the media-type badge (the item's tag) and the duration
     * the thumbnail fetch saved. Returns false so Glide still sets the image.
     */
    public static boolean onThumbnailReady(FileListAdapter adapter, FileListAdapter.FileViewHolder holder, Drawable resource,
                                           Object model, int badge) {
        // A model that isn't a FileItem gets no badge and no duration.
        if (!(model instanceof FileItem))
            return false;
        FileItem item = (FileItem) model;
        // With item.file set the key is built from that file; otherwise displayName is used, which
        // createFileItem sets to the same kind of key.
        String key = item.file != null ? FileUtils.getFileKey(item.file.getName(), item.file.length()) : item.displayName;
        String duration = key != null ? FilerokhFolderActivityS.savedDurations.get(key) : null;
        if (duration != null) {
            // trim drops the trailing space that marks audio without artwork (see createFileItem).
            holder.durationView.setText(" " + duration.trim());
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationContainer.setVisibility(View.VISIBLE);
        }
        if (badge != 0) {
            holder.typeIcon.setImageResource(badge);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.durationContainer.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Fills the file browser's shared paths: the storage roots (internal storage first, then each
     * removable volume that has an app folder), sdcardPath (internal storage, always writable), the
     * two folders right above the roots (hiddenDirs, never listed on their own) and rootPath, the
     * listing of the storage volumes.
     */
    public static void init(Context context) {
        String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
        ArrayList<String> roots = new ArrayList<>();
        roots.add(internal);
        // getExternalFilesDirs gives one app folder per volume, with null for a volume that isn't
        // available.
        for (File appDir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (appDir == null)
                continue;
            String dirPath = appDir.getAbsolutePath();
            // The volume root is the part before "/Android/data/":
            // "/storage/ABCD/Android/data/<pkg>/files" gives "/storage/ABCD". Internal storage
            // shows up here too and is skipped as a duplicate.
            int index = dirPath.indexOf("/Android/data/");
            if (index > 0 && !roots.contains(dirPath.substring(0, index)))
                roots.add(dirPath.substring(0, index));
        }
        SafUtils.storageRoots = roots.toArray(new String[0]);
        FilerokhFolderActivityS.sdcardPath = internal;
        String internalParent = new File(internal).getParent();
        // For internal storage at "/storage/emulated/0" this is "/storage/emulated".
        FilerokhFolderActivityS.hiddenDirs[0] = internalParent != null ? internalParent : internal;
        String externalParent = roots.size() > 1 ? new File(roots.get(1)).getParent() : null;
        // With no removable volume, the second entry falls back to "/storage".
        FilerokhFolderActivityS.hiddenDirs[1] = externalParent != null ? externalParent : "/storage";
        // "/" marks the volume list: listFolder lists the storage roots for it, not the real root
        // folder.
        FilerokhFolderActivityS.rootPath = "/";
    }

    /** Fills the shared paths when no folder screen has done it yet in this process. */
    public static void ensureDefaultPath(Context context) {
        // rootPath serves as the sign that init has run, since init sets it last.
        if (FilerokhFolderActivityS.rootPath == null)
            FileUtils.init(context);
    }

    /** The path whose listing shows the storage volumes. */
    public static String getDefaultRoot(Context context) {
        FileUtils.ensureDefaultPath(context);
        return FilerokhFolderActivityS.rootPath;
    }

    /** The storage volumes, internal storage first. */
    public static ArrayList<File> getStorageRoots(Context context) {
        FileUtils.ensureDefaultPath(context);
        ArrayList<File> roots = new ArrayList<>();
        // A new list on each call, so callers may change it freely.
        for (String root : SafUtils.storageRoots)
            roots.add(new File(root));
        return roots;
    }

    /**
     * The rows of a folder: its folders first, then its files, each part in sortOrder (-1 keeps
     * the listing order). Names starting with a dot are left out unless hidden files are shown. At
     * rootPath the rows are the storage volumes.
     */
    public static ArrayList<FileItem> listFolder(Context context, String path, int sortOrder) {
        if (path == null)
            return new ArrayList<>();
        // The volume list is never sorted (-1), so internal storage stays first.
        if (path.equals(FilerokhFolderActivityS.rootPath))
            return FileUtils.listItems(context, FileUtils.getStorageRoots(context), -1);
        ArrayList<File> files = new ArrayList<>();
        File[] listed = new File(path).listFiles();
        // An unreadable folder gives an empty list, not an error.
        if (listed != null) {
            boolean showHidden = FilerokhFolderActivityS.showHiddenSetting == 1;
            for (File file : listed) {
                // showHiddenSetting 1 shows dot names; any other value hides them.
                if (showHidden || !file.getName().startsWith("."))
                    files.add(file);
            }
        }
        return FileUtils.listItems(context, files, sortOrder);
    }

    /** The rows of the given files: folders first, then files, each part in sortOrder. */
    public static ArrayList<FileItem> listItems(Context context, ArrayList<File> files, int sortOrder) {
        ArrayList<FileItem> folders = new ArrayList<>();
        ArrayList<FileItem> others = new ArrayList<>();
        for (File file : files) {
            FileItem item = FileUtils.createFileItem(context, file);
            // selected is true for folders, so this split puts folders first.
            if (item.selected)
                folders.add(item);
            else
                others.add(item);
        }
        FileUtils.sortItems(folders, sortOrder);
        FileUtils.sortItems(others, sortOrder);
        folders.addAll(others);
        return folders;
    }

    /** Sorts in place: 0 newest first, 1 by name, 2 largest first; any other order keeps it. */
    public static void sortItems(ArrayList<FileItem> items, int sortOrder) {
        Collections.sort(items, new SortComparator(sortOrder));
    }

    /**
     * The row of one file or folder. selected marks a folder, checked an item that gets a
     * thumbnail through Glide, thumbHeight its kind (1 image, loaded from the file itself; 2 video;
     * 3 audio; 4 apk, shown untransformed) and tag the badge shown over a media thumbnail.
     * displayName is the key of its thumbnail and duration, and title the known duration. An audio
     * file whose duration was saved with the trailing space has no artwork, so it gets no
     * thumbnail request.
     */
    public static FileItem createFileItem(Context context, File file) {
        boolean isFolder = file.isDirectory();
        String name = file.getName();
        int kind = 0;
        // A folder gets no MIME type, so a folder named "x.mp4" stays a plain folder. An ".apk"
        // file reaches the name check only because its MIME type is none of the three media kinds.
        String mime = isFolder ? null : FileUtils.getMimeType(name);
        if (mime != null && mime.startsWith("image"))
            kind = 1;
        else if (mime != null && mime.startsWith("video"))
            kind = 2;
        else if (mime != null && mime.startsWith("audio"))
            kind = 3;
        else if (!isFolder && FileUtils.endsWith(name, ".apk", true))
            kind = 4;
        FileItem item = new FileItem(kind);
        item.dirFile = file;
        item.path = name;
        item.selected = isFolder;
        item.lastModified = file.lastModified();
        if (isFolder) {
            String[] children = file.list();
            // For a folder, length is its number of entries; an unreadable folder counts 0.
            item.length = children != null ? children.length : 0;
            // Example: 1 gives "1 item", while 0 and 3 give "0 items" and "3 items".
            item.sizeLabel = item.length + " item" + (item.length != 1 ? "s" : "");
            item.extension = "Folder";
            item.iconResId = R.drawable.lxfm_folder_bg;
            item.iconWhiteResId = R.drawable.lxfm_ic_folder_w;
        } else {
            item.length = file.length();
            item.sizeLabel = Formatter.formatFileSize(context, item.length);
            int dot = name.lastIndexOf('.');
            // Example: "song.MP3" gives "MP3"; "README", "file." and ".nomedia" give "File", since
            // a dot at 0 or at the end doesn't count.
            item.extension = dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toUpperCase(Locale.ROOT) : "File";
        }
        // A folder's key uses its entry count as the length, for example "Music_12".
        item.displayName = FileUtils.getFileKey(name, item.length);
        item.thumbHeight = kind;
        item.showsThumbnail = kind != 0;
        if (kind == 2)
            item.badgeRes = R.drawable.lxfm_ic_video_badge;
        else if (kind == 3)
            item.badgeRes = R.drawable.lxfm_ic_audio_badge;
        if (kind == 2 || kind == 3) {
            String duration = FilerokhFolderActivityS.savedDurations.get(item.displayName);
            if (duration != null) {
                item.title = duration.trim();
                // Only audio takes the trailing-space mark into account; for video the saved
                // duration is used but the thumbnail is still requested.
                if (kind == 3 && duration.endsWith(" "))
                    item.showsThumbnail = false;
            }
        }
        return item;
    }

    /** The key of a file's cached thumbnail and duration: its name and byte length. */
    public static String getFileKey(String name, long length) {
        // '=' separates key and value in the duration files, so it can't be part of a key.
        return (name + "_" + length).replace('=', '_');
    }

    /** The time in ms of the frame shown as a video's thumbnail: a third in, 5 s at most. */
    public static float getFrameTime(long durationMs) {
        // Example: a 9 s video gives 3000 ms, a 60 s one 5000 ms, and 0 gives 0.
        return Math.min(durationMs / 3f, 5000f);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        // The length check comes first, so "a" with ".apk" is false instead of starting at a
        // negative offset.
        return text.length() >= suffix.length()
                && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** Appends UTF-8 text to a file of dir, or of the app's private files when dir is null. */
    public static void appendToFile(Context context, String fileName, String text, File dir) {
        writeText(context, fileName, dir, text, true);
    }

    /** Writes the map as "key=value" lines (UTF-8) to a file of dir, or of the private files. */
    public static void saveMap(Context context, String fileName, File dir, Map<String, String> map) {
        StringBuilder text = new StringBuilder();
        // Each entry becomes one "key=value" line; keys from getFileKey never contain '='.
        for (Map.Entry<String, String> entry : map.entrySet())
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        // append false replaces the file's previous contents.
        writeText(context, fileName, dir, text.toString(), false);
    }

    private static void writeText(Context context, String fileName, File dir, String text, boolean append) {
        Writer writer = null;
        try {
            // With dir null the file is among the app's private files; MODE_PRIVATE replaces it,
            // and MODE_APPEND adds to its end.
            FileOutputStream out = dir == null
                    ? context.openFileOutput(fileName, append ? Context.MODE_APPEND : Context.MODE_PRIVATE)
                    : new FileOutputStream(new File(dir, fileName), append);
            writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            // A failed write is only logged; callers get no result.
            e.printStackTrace();
        } finally {
            try {
                // Closing the writer flushes it and closes the FileOutputStream under it.
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Opens newPath in the main list. The current folder's scroll state is kept under its path,
     * the path tag moves to newPath at once (so a load that finishes for a folder the user already
     * left is dropped), and OpenFolderTask fills the list. files, when given, are listed instead
     * of the folder; hideList hides the list until the load shows it.
     */
    public static void openFolder(FileListAdapter adapter, String newPath, String currentPath, boolean hideList, ArrayList<File> files) {
        FilerokhFolderActivityS activity = adapter.activity;
        if (newPath == null)
            return;
        // The scroll is stopped first, so the saved state isn't taken in the middle of a fling.
        activity.fileList.stopScroll();
        // The state is stored under the folder being left, so coming back to that folder can
        // restore its position.
        if (currentPath != null && activity.fileList.getLayoutManager() != null)
            adapter.scrollStates.put(currentPath, activity.fileList.getLayoutManager().onSaveInstanceState());
        activity.loadProgress.setVisibility(View.VISIBLE);
        if (hideList)
            activity.fileList.setVisibility(View.INVISIBLE);
        activity.pathView.setTag(newPath);
        // Runs on the shared thread pool; OpenFolderTask gets currentPath and hideList to finish
        // the switch when the listing is ready.
        new OpenFolderTask(adapter, files, newPath, hideList, currentPath)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the path bar with one part per folder of path, each opening its folder on a tap
     * (PathClickListener), and scrolls the bar to its end. A path tag that is no file path (a
     * title) shows as one plain part.
     */
    public static void onFolderLoaded(FilerokhFolderActivityS activity, String path) {
        // The path view holds one LinearLayout, whose old parts are cleared on every call.
        LinearLayout bar = (LinearLayout) activity.pathView.getChildAt(0);
        bar.removeAllViews();
        if (path == null)
            return;
        ArrayList<String> parts = new ArrayList<>();
        boolean isFilePath = path.startsWith("/");
        if (isFilePath) {
            // Walks up to the filesystem root, inserting at the front, so "/storage/emulated/0"
            // gives "/", "/storage", "/storage/emulated" and "/storage/emulated/0".
            for (File folder = new File(path); folder != null; folder = folder.getParentFile())
                parts.add(0, folder.getPath());
        } else {
            parts.add(path);
        }
        int padding = FileUtils.dpToPx(6);
        for (int i = 0, last = parts.size() - 1; i <= last; i++) {
            String part = parts.get(i);
            // The "/" part shows as "Storage", since rootPath lists the volumes.
            String name = !isFilePath ? part
                    : part.equals(FilerokhFolderActivityS.rootPath) ? "Storage" : new File(part).getName();
            TextView partView = new TextView(activity);
            // A separator follows every part except the last.
            partView.setText(i < last ? name + "  \u203A" : name);
            partView.setPadding(padding, padding, padding, padding);
            partView.setTextColor(Color.WHITE);
            // The tag holds the part's full path, which PathClickListener opens.
            partView.setTag(part);
            if (isFilePath)
                partView.setOnClickListener(new PathClickListener(activity, partView));
            bar.addView(partView);
        }
        // Posted, so the scroll runs after the new parts have been laid out.
        activity.pathView.post(new ScrollDownRunnable(activity));
    }

    /**
     * Opens newPath in the folder picker, or, with newPath null, sorts the current list again in
     * order. The current folder's scroll state is kept under its path, and the path tag moves to
     * newPath at once; RestoreListTask fills the list.
     */
    public static void navigate(StorageDialog dialog, String newPath, String currentPath, int order) {
        if (newPath != null) {
            // Saved only when leaving a folder; a re-sort with newPath null keeps the current
            // state as it is.
            if (currentPath != null)
                dialog.fileAdapter.scrollStates.put(currentPath, dialog.recyclerView.getLayoutManager().onSaveInstanceState());
            dialog.pathView.setTag(newPath);
        }
        // RestoreListTask gets both paths and the order; with newPath null it sorts the current
        // list again instead of opening a folder.
        new RestoreListTask(dialog, order, newPath, currentPath)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
