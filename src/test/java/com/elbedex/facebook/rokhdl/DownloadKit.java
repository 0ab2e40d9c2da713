/*
 * Harness for the download tests. A JDK HttpServer on a free loopback port, running on a cached
 * thread pool, answers from bodies and logs each request, and its handler always closes the
 * exchange. The constructor clears the engine's static state and points the save-location
 * preference at the given folder. Robolectric neither runs started services nor advances the main
 * looper on its own, so waitFor idles the looper and feeds DlrokhServiceS starts in a loop; the
 * other wait helpers add checks that no app download thread is still busy. stop must end every
 * test.
 */
package com.elbedex.facebook.rokhdl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.FileUtils;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.download.DownloadTask;

import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Shared by the download tests: a local HTTP server and the host's part in running downloads
 * (the save folder, handing started services their intents, waiting on the main looper).
 *
 * Paths: /v/NAME answers ranges with 206 (else 200) from the body registered under NAME;
 * /plain/NAME ignores ranges; /go/NAME redirects to /v/NAME; /flaky/NAME fails its next
 * {@link #failures} chunk requests with 503; anything else is 404. With {@link #hold} set, a
 * ranged answer stops after 64 KB until {@link #release()}.
 */
public class DownloadKit {
    public final HttpServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final File folder;
    public final Map<String, byte[]> bodies = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Each request as path and Range header ("-" without one), in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read and decremented on server threads while the test sets it, hence volatile.
     */
    public volatile int failures;
    public volatile boolean hold;
    /**
     * held gains a permit each time an answer pauses. gate is what a paused answer waits on, so
     * release's 100 permits free up to 100 pauses.
     */
    public final Semaphore held = new Semaphore(0);
    public final Semaphore gate = new Semaphore(0);
    /**
     * A cached pool serves parallel chunk requests at once, and a paused answer holds only its own
     * thread.
     */
    final ExecutorService threads = Executors.newCachedThreadPool();

    public DownloadKit(File folder) throws IOException {
        this.folder = folder;
        // Cleared so that no download or setting from an earlier test is seen.
        DownloadManager.tasks = null;
        DownloadManager.running.clear();
        DlrokhActivityS.handler = null;
        MainActivity.saveDir = null;
        FileUtils.slowSpeedSetting = null;
        FileUtils.stringPref(app, "sp_save_loc", folder.getAbsolutePath());
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(threads);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        // Seeding Random makes each body fixed for its seed, so bodies with different seeds differ
        // and a mix-up shows in the byte comparison.
        new Random(seed).nextBytes(data);
        return data;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Ends what a test left running, so nothing of it reaches the next test. */
    public void stop() throws Exception {
        // Iterating over a copy lets tasks leave running while the loop goes on.
        for (DownloadTask task : new ArrayList<>(DownloadManager.running.values())) {
            task.canceled = true;
        }
        // Held answers are freed, or a canceled task could wait on a stalled stream until the
        // two-minute limit.
        release();
        waitFor("the downloads to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // quiet also waits out chunk and ffmpeg threads that outlive the task's entry in
                // running.
                return DownloadManager.running.isEmpty() && quiet();
            }
        });
        // stop(0) does not wait for open exchanges, and shutdownNow interrupts the pool's
        // remaining threads.
        server.stop(0);
        threads.shutdownNow();
        DlrokhActivityS.handler = null;
    }

    public void release() {
        hold = false;
        // hold is cleared first so the freed answers do not pause again; 100 permits cover every
        // pause any test makes.
        gate.release(100);
    }

    void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Logged before any check, so 404s, redirects and 503s appear too, e.g. "/go/clip.mp4
        // bytes=0-100".
        requests.add(path + " " + (range == null ? "-" : range));
        String[] parts = path.split("/");
        // Only paths with exactly one name after the prefix count: "/v/clip.mp4" splits into "",
        // "v", "clip.mp4". An unknown name or a deeper path gets 404, even under /go.
        byte[] body = parts.length == 3 ? bodies.get(parts[2]) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (parts[1].equals("go")) {
            exchange.getResponseHeaders().set("Location", "/v/" + parts[2]);
            exchange.sendResponseHeaders(302, -1);
            return;
        }
        // The probe range bytes=0-100 is never failed, so only chunk requests use up failures.
        if (parts[1].equals("flaky") && range != null && !range.equals("bytes=0-100") && failures > 0) {
            failures--;
            exchange.sendResponseHeaders(503, -1);
            return;
        }
        // With no Range header, or under /plain, the whole body goes out with 200.
        if (range == null || parts[1].equals("plain")) {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            return;
        }
        // "bytes=100000-199999" gives start 100000 and end 199999. An open end such as "bytes=5-"
        // runs to the last byte, and the limit -1 keeps that empty part. An end past the body is
        // cut, so bytes=0-100 of a 50000-byte body answers 101 bytes.
        String[] span = range.substring(6).split("-", -1);
        int start = Integer.parseInt(span[0]);
        int end = span[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(span[1]), body.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        exchange.sendResponseHeaders(206, end - start + 1);
        OutputStream out = exchange.getResponseBody();
        int sent = 0;
        while (start + sent <= end) {
            // Writes in 8 KB pieces. While hold is set and 65536 bytes (eight pieces) are out, it
            // flushes so the client has them, signals held, and waits on gate before each further
            // piece.
            int n = Math.min(8192, end - start - sent + 1);
            if (hold && sent >= 65536) {
                out.flush();
                held.release();
                gate.acquireUninterruptibly();
            }
            out.write(body, start + sent, n);
            sent += n;
        }
    }

    /** Gives each service start the app asked for to a new DlrokhServiceS, as the system would. */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only DlrokhServiceS starts are run, each on a new service with start id 1; other
            // started intents are drained and dropped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DlrokhServiceS.class.getName())) {
                Robolectric.buildService(DlrokhServiceS.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Runs the main looper and the services until the condition holds (up to two minutes). */
    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the paused looper's clock 20 ms ahead, so delayed posts also run, and
            // not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // Fails the test with what it waited for, rather than hanging.
        fail("Timed out waiting for " + what);
    }

    /** True when no other thread runs the app's download code (a task, its chunks, ffmpeg's runner). */
    public static boolean quiet() {
        // Scans every thread's stack for a frame in the app.download. or ffmpeg. packages; the
        // calling thread is skipped.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("app.download.") || frame.getClassName().startsWith("ffmpeg.")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Waits until the download has run and ended (finished, stopped or failed). */
    public DownloadInfo waitEnded(final long id) throws Exception {
        waitFor("the download to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadInfo info = DownloadManager.tasks.get(id);
                // Ended means not in progress, not queued (queueTime -1), given a description,
                // gone from running, and with no download thread left.
                return info != null && !info.inProgress && info.queueTime == -1 && info.htmlDescription != null
                        && !DownloadManager.running.containsKey(id) && quiet();
            }
        });
        return DownloadManager.tasks.get(id);
    }

    /** Waits until the download has finished and gives the bytes of its file. */
    public byte[] finishedFile(final long id) throws Exception {
        waitFor("the download to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadInfo info = DownloadManager.tasks.get(id);
                return info != null && info.finalPath != null && !DownloadManager.running.containsKey(id) && quiet();
            }
        });
        // A stopped download keeps finalPath null, so this wait only passes for a finished one.
        return Files.readAllBytes(new File(DownloadManager.tasks.get(id).finalPath).toPath());
    }

    /** The text of a posted notification, null when there is none under the id. */
    public String notificationText(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        if (notification == null) {
            return null;
        }
        // Inflates the content view into a throwaway parent to read the percent text, e.g. a
        // progress text matching "\d+% ... / 400 kB".
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.fxdl_dl_percent)).getText().toString();
    }

    /** Opens the downloads list as the browser's button (intent null) or a notification does. */
    public DlrokhActivityS openList(Intent intent) throws Exception {
        final DlrokhActivityS list = Robolectric.buildActivity(DlrokhActivityS.class,
                intent != null ? intent : new Intent(app, DlrokhActivityS.class)).setup().get();
        waitFor("the list to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list counts as loaded when the adapter exists and every item has a row laid
                // out.
                return list.adapter != null && list.recyclerView.getChildCount() == list.adapter.getItemCount();
            }
        });
        return list;
    }

    public View row(DlrokhActivityS list, int position) {
        // Idles first so the RecyclerView has bound its rows; a position with no bound row gives
        // null and throws here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and gives the popup it opens. */
    public AlertDialog popup(DlrokhActivityS list, int position) {
        row(list, position).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts a download through the engine, as a confirmed dialog does, and gives its id. */
    public long download(String name, String path) {
        // Saved downloads are loaded before the enqueue; the id returned is the largest
        // afterwards.
        FileUtils.loadSaved(app);
        DownloadManager.enqueue(app, name, url(path), null, null);
        return newestId();
    }

    public long finished(String name, byte[] body) throws Exception {
        bodies.put(name, body);
        long id = download(name, "/v/" + name);
        finishedFile(id);
        return id;
    }

    public void waitHeld() throws Exception {
        waitFor("the server to hold the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return held.availablePermits() > 0;
            }
        });
    }

    /** The id of the only download (or the newest one). */
    public long newestId() {
        // Returns -1 when there are no tasks, and throws if tasks is null.
        long newest = -1;
        for (Long id : DownloadManager.tasks.keySet()) {
            newest = Math.max(newest, id);
        }
        return newest;
    }
}
