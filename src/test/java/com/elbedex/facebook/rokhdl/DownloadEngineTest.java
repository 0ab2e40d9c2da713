/*
 * Drives the app's download engine from the UI that starts it: the browser, the confirm dialog
 * that DownloadFragment.launchDownload opens, the DlrokhDiaS activity for links on the page, the
 * notification's buttons and the downloads list. Each test gets a new DownloadKit, whose local
 * server answers from registered bodies and logs every request with its Range header, so a test
 * checks both the saved bytes and the exact requests. Downloads run on background threads and
 * services, so results are awaited through kit's wait helpers rather than asserted right after a
 * click. tearDown cancels and drains whatever still runs.
 */
package com.elbedex.facebook.rokhdl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.DownloadFragment;
import app.ads.FileUtils;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.download.DownloadNotification;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;

import ffmpeg.FfmpegExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The download engine, from the confirm dialogs the browser opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built anew before each test on a new temporary save folder; its constructor also clears the
     * engine's static state.
     */
    DownloadKit kit;

    @Before
    public void setUp() throws Exception {
        kit = new DownloadKit(tmp.newFolder("save"));
    }

    @After
    public void tearDown() throws Exception {
        kit.stop();
    }

    /** The browser as the home screen opens it. */
    WvrokhActivityS openBrowser() {
        // The extra carries the page the browser first loads.
        Intent intent = new Intent(kit.app, WvrokhActivityS.class).putExtra("intent_uri_str", "https://m.facebook.com/");
        return Robolectric.buildActivity(WvrokhActivityS.class, intent).setup().get();
    }

    /** The browser hands a video to the confirm dialog, as WebJsInterface.download does. */
    AlertDialog openDialog(String name, String path, String extra) throws Exception {
        WvrokhActivityS browser = openBrowser();
        DownloadFragment.launchDownload(browser, name, kit.url(path), "https://m.facebook.com/page", extra);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirm is pressed only after the dialog's loading bar is gone, which is when the saved
        // downloads have been read.
        kit.waitFor("the saved downloads to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.findViewById(R.id.fxdl_dl_dia_loading).getVisibility() == View.GONE;
            }
        });
        return dialog;
    }

    /**
     * The id returned is the largest in DownloadManager.tasks after the click.
     */
    long confirm(String name, String path, String extra) throws Exception {
        openDialog(name, path, extra).findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        return kit.newestId();
    }

    /**
     * Chunk requests run in parallel and arrive in any order, so they are compared after sorting a
     * copy. In lexical order "/go" sorts before "/v", and "bytes=0-100" before "bytes=0-99999"
     * because '1' is less than '9'.
     */
    static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    /**
     * Text of the latest dialog's message view; this throws if that dialog has no such view.
     */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void confirmedDownloadEndsAsTheFileInTheSaveFolder() throws Exception {
        byte[] body = DownloadKit.bytes(300000, 1);
        kit.bodies.put("clip.mp4", body);
        // With 3 threads, the 300000-byte body is split into three 100000-byte ranges: 0-99999,
        // 100000-199999 and 200000-299999.
        FileUtils.intPref(kit.app, "sp_slow_speed_threads", 3);
        AlertDialog dialog = openDialog("My clip", "/go/clip.mp4", null);
        assertEquals("Save to: " + kit.folder.getAbsolutePath(),
                ((TextView) dialog.findViewById(R.id.fxdl_dl_dia_save_loc)).getText().toString());
        dialog.findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        final long id = kit.newestId();

        // The name took the link's extension; after the probe the 3 chunks went to the redirect's target.
        assertArrayEquals(body, kit.finishedFile(id));
        File file = new File(kit.folder, "My clip.mp4");
        assertEquals(file.getAbsolutePath(), DownloadManager.tasks.get(id).finalPath);
        assertArrayEquals(new String[] {"My clip.mp4"}, kit.folder.list());
        // The probe bytes=0-100 first goes to /go, gets redirected and is repeated on /v; every
        // chunk then asks /v directly.
        assertEquals(Arrays.asList("/go/clip.mp4 bytes=0-100", "/v/clip.mp4 bytes=0-100", "/v/clip.mp4 bytes=0-99999",
                "/v/clip.mp4 bytes=100000-199999", "/v/clip.mp4 bytes=200000-299999"), sorted(kit.requests));
        kit.waitFor("the finished notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Notification 12 carries the running progress; the download counts as reported
                // finished once that is gone and the task's own notification id has a text.
                return kit.notificationText(12) == null && kit.notificationText(DownloadNotification.toNotificationId(id)) != null;
            }
        });
        assertTrue(kit.notificationText(DownloadNotification.toNotificationId(id)).startsWith("\u2714 Download finished"));
        // The finished file is handed to the media scanner, which Robolectric's shadow records by
        // path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void aServerIgnoringRangesIsFetchedWholeUnderAFreeName() throws Exception {
        byte[] body = DownloadKit.bytes(100000, 2);
        kit.bodies.put("song.mp3", body);
        // A one-byte file already named song.mp3 makes the engine choose "song (1).mp3". /plain
        // ignores ranges, so the probe's 200 answer is the whole file and just one request is
        // made.
        Files.write(new File(kit.folder, "song.mp3").toPath(), new byte[] {1});
        long id = confirm(null, "/plain/song.mp3", null);
        assertArrayEquals(body, kit.finishedFile(id));
        assertEquals("song (1).mp3", DownloadManager.tasks.get(id).fileName);
        assertEquals(1, kit.requests.size());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        AlertDialog dialog = openDialog("clip", "/v/clip.mp4", null);
        ((EditText) dialog.findViewById(R.id.fxdl_dl_dia_name)).setText("  ");
        dialog.findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        assertEquals("Invalid file name or url detected.", message());
        assertTrue(DownloadManager.tasks.isEmpty());
    }

    @Test
    public void aLinkFromThePageIsConfirmedInItsOwnDialog() throws Exception {
        byte[] body = DownloadKit.bytes(5000, 3);
        kit.bodies.put("file.zip", body);
        WvrokhActivityS browser = openBrowser();
        // The page's download listener gets a 5000-byte zip link and starts DlrokhDiaS; the test
        // builds that activity from the recorded intent because Robolectric does not start it.
        shadowOf(browser.webView).getDownloadListener().onDownloadStart(kit.url("/v/file.zip"), "", "", "application/zip", 5000);
        final DlrokhDiaS dialog = Robolectric.buildActivity(DlrokhDiaS.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        kit.waitFor("the saved downloads to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.loadingBar.getVisibility() == View.GONE;
            }
        });
        assertEquals("file.zip", dialog.nameInput.getText().toString());
        dialog.findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        assertTrue(dialog.isFinishing());
        assertArrayEquals(body, kit.finishedFile(kit.newestId()));

        // A link with no file name in it is refused, and the screen closes with the message.
        DlrokhDiaS bad = Robolectric.buildActivity(DlrokhDiaS.class,
                new Intent(browser, DlrokhDiaS.class).setData(Uri.parse(kit.url("")))).setup().get();
        assertEquals("Invalid file name detected", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bad.isFinishing());
    }

    @Test
    public void twoDownloadsRunOneAfterTheOther() throws Exception {
        byte[] first = DownloadKit.bytes(200000, 4);
        byte[] second = DownloadKit.bytes(50000, 5);
        kit.bodies.put("a.mp4", first);
        kit.bodies.put("b.mp4", second);
        // hold pauses each ranged answer after 64 KB, so a is still running when b is confirmed.
        kit.hold = true;
        long a = confirm(null, "/v/a.mp4", null);
        kit.waitHeld();
        long b = confirm(null, "/v/b.mp4", null);
        // runServices hands over b's service start; b then has a queue time but is not running
        // while a is.
        kit.runServices();
        assertTrue(DownloadManager.tasks.get(b).queueTime != -1);
        assertFalse(DownloadManager.running.containsKey(b));
        int requestsOfA = kit.requests.size();
        kit.release();
        assertArrayEquals(second, kit.finishedFile(b));
        assertArrayEquals(first, kit.finishedFile(a));
        // b was asked for only once a was done.
        assertEquals(requestsOfA + 2, kit.requests.size());
    }

    @Test
    public void closeInTheNotificationStopsAndStartAgainResumes() throws Exception {
        byte[] body = DownloadKit.bytes(400000, 6);
        kit.bodies.put("clip.mp4", body);
        kit.hold = true;
        // hold keeps the download running long enough for notification 12 to show a percent and
        // the 400 kB total.
        long id = confirm("clip.mp4", "/v/clip.mp4", null);
        kit.waitFor("progress in the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String text = kit.notificationText(12);
                return text != null && text.matches("\\d+% \u25CF .* / 400 kB");
            }
        });
        NotificationManager manager = (NotificationManager) kit.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's RemoteViews are inflated so its close button can be clicked;
        // runServices then runs the service start it sends.
        View notification = shadowOf(manager).getNotification(12).contentView.apply(kit.app, new FrameLayout(kit.app));
        notification.findViewById(R.id.fxdl_dl_close).performClick();
        kit.runServices();
        // Releasing after the stop lets the held server thread finish, so the task can end as
        // stopped with no final path.
        kit.release();
        DownloadInfo info = kit.waitEnded(id);
        assertNull(info.finalPath);
        assertTrue(info.htmlDescription.toString().startsWith("\u25A0 Stopped \u25CF"));

        // After a restart of the app it is started again from the downloads list: only the rest is asked for.
        DownloadManager.tasks = null;
        kit.requests.clear();
        DlrokhActivityS list = kit.openList(null);
        TextView start = kit.popup(list, 0).findViewById(R.id.fxdl_rv_popup_start);
        assertEquals("\u25CF Resume", start.getText().toString());
        start.performClick();
        assertArrayEquals(body, kit.finishedFile(id));
        assertEquals("/v/clip.mp4 bytes=0-100", kit.requests.get(0));
        // The resumed run probes with bytes=0-100 again and then asks only for the part not yet
        // saved, so its next range does not start at 0.
        assertFalse(kit.requests.get(1), kit.requests.get(1).startsWith("/v/clip.mp4 bytes=0-"));
    }

    /**
     * Runs the ffmpeg binary that FfmpegExecutor finds, with stderr merged into stdout, and
     * returns everything it printed once the process has ended.
     */
    static byte[] ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(FfmpegExecutor.findBinary().getAbsolutePath());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        process.waitFor();
        return output;
    }

    @Test
    public void anExtraAudioPartIsMergedByFfmpeg() throws Exception {
        File video = tmp.newFile("v.mp4");
        File audio = tmp.newFile("a.m4a");
        // A one-second 32x32 test video and a one-second sine tone give the merge real media to
        // work on.
        ffmpeg("-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=32x32:rate=5", "-c:v", "mpeg4", "-y", video.getPath());
        ffmpeg("-v", "error", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac", "-y", audio.getPath());
        kit.bodies.put("v.mp4", Files.readAllBytes(video.toPath()));
        kit.bodies.put("a.m4a", Files.readAllBytes(audio.toPath()));
        // The third argument is the audio part's link; both parts are fetched and end up as a
        // single clip.mp4 in the folder.
        long id = confirm("clip", "/v/v.mp4", kit.url("/v/a.m4a"));
        kit.finishedFile(id);
        assertArrayEquals(new String[] {"clip.mp4"}, kit.folder.list());
        // Running ffmpeg -i on the result lists its streams; both a video and an audio stream must
        // be there.
        String streams = new String(ffmpeg("-hide_banner", "-i", DownloadManager.tasks.get(id).finalPath, "-f", "null", "-"));
        assertTrue(streams, streams.contains("Video: mpeg4") && streams.contains("Audio: aac"));
    }

    @Test
    public void failedChunkRequestsAreRetried() throws Exception {
        byte[] body = DownloadKit.bytes(50000, 7);
        kit.bodies.put("clip.mp4", body);
        // /flaky fails the next two ranged requests other than the probe with 503. The 50000-byte
        // body is a single chunk, so there is the probe plus three tries: two failures and one
        // success.
        kit.failures = 2;
        assertArrayEquals(body, kit.finishedFile(confirm("clip.mp4", "/flaky/clip.mp4", null)));
        assertEquals(1 + 3, kit.requests.size());
    }
}
