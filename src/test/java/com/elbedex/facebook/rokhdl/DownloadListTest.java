/*
 * Tests the downloads list screen under Robolectric, using downloads that a DownloadKit makes in a
 * temporary "save" folder. Each test first creates finished, held, failed or queued downloads
 * through the kit. It then opens the list with kit.openList and checks rows, popups, dialogs,
 * notifications and the files left behind. A new kit is built before every test and stopped after
 * it, so no test sees another's folder, requests or held transfer. Results that arrive later are
 * polled with kit.waitFor and a condition, and each dialog answer idles the main looper so its
 * click handler has run before the next assertion.
 */
package com.elbedex.facebook.rokhdl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.download.DownloadManager;
import app.download.DownloadNotification;

import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** The downloads list, opened as the browser's downloads button opens it, over downloads the engine made. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    /**
     * JUnit gives every test its own root folder and deletes it afterwards, so the kit's "save"
     * folder always starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DownloadKit kit;

    @Before
    public void setUp() throws Exception {
        // Every test needs the kit, so it is built here before any test body runs.
        kit = new DownloadKit(tmp.newFolder("save"));
    }

    @After
    public void tearDown() throws Exception {
        // @After runs whether the test passed or failed, so the kit is stopped every time.
        kit.stop();
    }

    /**
     * Reads the text of the view with this id inside a row. A wrong id fails as a cast or null
     * error instead of passing silently.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Answers the question on screen with its positive button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, so it is idled to let the
        // answer take effect before the caller checks files or rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowNewestFirstAndFollowTheEngine() throws Exception {
        // A null intent opens the list the way the browser's button does, with no download singled
        // out. The info text is visible while there are no rows.
        final DlrokhActivityS list = kit.openList(null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.fxdl_dl_info).getVisibility());
        kit.finished("a.mp4", DownloadKit.bytes(1000, 1));
        kit.finished("b.mp4", DownloadKit.bytes(1000, 2));
        // The rows are added as the engine reports the downloads, so the test waits until both
        // have been bound before reading them.
        kit.waitFor("both rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.recyclerView.getChildCount() == 2;
            }
        });
        // The info text goes away once there are rows.
        assertEquals(View.GONE, list.findViewById(R.id.fxdl_dl_info).getVisibility());
        // b.mp4 was made after a.mp4, and newest first puts it in row 0.
        assertEquals("b.mp4", text(kit.row(list, 0), R.id.fxdl_dl_title));
        assertTrue(text(kit.row(list, 1), R.id.fxdl_dl_percent).startsWith("\u2714 Completed"));

        // A second screen over the same tasks lists them in the same order, and a finished row
        // hides its progress bar.
        DlrokhActivityS again = kit.openList(null);
        assertEquals("b.mp4", text(kit.row(again, 0), R.id.fxdl_dl_title));
        assertEquals("a.mp4", text(kit.row(again, 1), R.id.fxdl_dl_title));
        assertEquals(View.GONE, kit.row(again, 1).findViewById(R.id.fxdl_dl_progress).getVisibility());
    }

    @Test
    public void stopButtonStopsAndRestartStartsOver() throws Exception {
        byte[] body = DownloadKit.bytes(300000, 3);
        kit.bodies.put("clip.mp4", body);
        // With hold set, the download stays running until kit.release, so the row can be seen in
        // the middle of the transfer.
        kit.hold = true;
        long id = kit.download("clip.mp4", "/v/clip.mp4");
        kit.waitHeld();
        final DlrokhActivityS list = kit.openList(null);
        kit.waitFor("progress in the row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = kit.row(list, 0);
                // The percent text must show the percent done and, after the separator, the total.
                // A body of 300000 bytes is expected to read "300 kB". The speed must also be
                // visible before the checks below.
                return text(row, R.id.fxdl_dl_percent).matches("\\d+% \u25CF .* / 300 kB")
                        && row.findViewById(R.id.fxdl_dl_speed).getVisibility() == View.VISIBLE;
            }
        });
        // The running download is highlighted; it can't be selected, started or deleted from its popup.
        assertEquals(ContextCompat.getColor(list, R.color.fxdl_highlight), ((ColorDrawable) kit.row(list, 0).getBackground()).getColor());
        // A running row turns down the long click that would start selection.
        assertFalse(kit.row(list, 0).performLongClick());
        AlertDialog popup = kit.popup(list, 0);
        assertEquals(View.GONE, popup.findViewById(R.id.fxdl_rv_popup_start).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.fxdl_rv_popup_delete).getVisibility());
        popup.dismiss();

        // Stop is clicked while the transfer is still held. Only then is it released, so it ends
        // as stopped rather than finished. waitEnded blocks until the engine reports the end.
        kit.row(list, 0).findViewById(R.id.fxdl_dl_stop).performClick();
        kit.release();
        kit.waitEnded(id);
        assertTrue(text(kit.row(list, 0), R.id.fxdl_dl_percent).startsWith("\u25A0 Stopped \u25CF"));
        assertEquals(View.GONE, kit.row(list, 0).findViewById(R.id.fxdl_dl_stop).getVisibility());

        // The request log is cleared so that its indexes count only the restart's requests.
        kit.requests.clear();
        kit.popup(list, 0).findViewById(R.id.fxdl_rv_popup_restart).performClick();
        assertArrayEquals(body, kit.finishedFile(id));
        // The second request after the restart asks for bytes 0 through 299999, the whole
        // 300000-byte body. A restart starts over instead of resuming from what the stopped run
        // had fetched.
        assertEquals("/v/clip.mp4 bytes=0-299999", kit.requests.get(1));
    }

    @Test
    public void afterARestartAStoppedRowShowsItsBytesAndDeleteRemovesItsChunks() throws Exception {
        kit.bodies.put("clip.mp4", DownloadKit.bytes(300000, 9));
        kit.hold = true;
        long id = kit.download("clip.mp4", "/v/clip.mp4");
        kit.waitHeld();
        kit.row(kit.openList(null), 0).findViewById(R.id.fxdl_dl_stop).performClick();
        kit.release();
        kit.waitEnded(id);

        // A restart: a new process's statics, the same preferences; the list is opened first
        DownloadManager.tasks = null;
        DownloadManager.downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        MainActivity.saveDir = null;
        DlrokhActivityS list = kit.openList(null);
        // After the restart, the stopped row is rebuilt from saved state and shows how much had
        // been downloaded.
        assertTrue(text(kit.row(list, 0), R.id.fxdl_dl_percent).matches("\u25A0 Stopped \u25CF .* downloaded"));
        AlertDialog popup = kit.popup(list, 0);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.fxdl_rv_popup_restart).getVisibility());
        popup.findViewById(R.id.fxdl_rv_popup_delete).performClick();
        confirm();
        // Deleting a stopped download removes its partial chunk files, so the save folder ends up
        // empty.
        kit.waitFor("the chunks to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kit.folder.list().length == 0;
            }
        });
    }

    @Test
    public void aFinishedRowShowsNoSpeedOrTimeLeft() throws Exception {
        kit.bodies.put("clip.mp4", DownloadKit.bytes(300000, 10));
        kit.hold = true;
        long id = kit.download("clip.mp4", "/v/clip.mp4");
        kit.waitHeld();
        final DlrokhActivityS list = kit.openList(null);
        // The test waits until the running row has shown a speed, so the checks below prove that
        // finishing hides it again.
        kit.waitFor("a speed in the row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kit.row(list, 0).findViewById(R.id.fxdl_dl_speed).getVisibility() == View.VISIBLE;
            }
        });
        kit.release();
        // finishedFile waits for the download to finish before the row is read.
        kit.finishedFile(id);
        View row = kit.row(list, 0);
        assertTrue(text(row, R.id.fxdl_dl_percent).startsWith("\u2714 Completed"));
        assertEquals(View.GONE, row.findViewById(R.id.fxdl_dl_speed).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.fxdl_dl_time).getVisibility());
    }

    @Test
    public void closeButtonDeletesTheRunningDownloadWithItsFilesOnceConfirmed() throws Exception {
        kit.bodies.put("clip.mp4", DownloadKit.bytes(300000, 4));
        kit.hold = true;
        final long id = kit.download("clip.mp4", "/v/clip.mp4");
        kit.waitHeld();
        DlrokhActivityS list = kit.openList(null);
        // The close button asks first, and the download is deleted only once the question is
        // answered.
        kit.row(list, 0).findViewById(R.id.fxdl_dl_close).performClick();
        assertEquals("Delete \"clip.mp4\" and its file?", DownloadEngineTest.message());
        confirm();
        // Release comes after the confirmation so the held transfer can end. The wait checks both
        // the emptied folder and the running map, because either can change first.
        kit.release();
        kit.waitFor("the files to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kit.folder.list().length == 0 && !DownloadManager.running.containsKey(id);
            }
        });
        assertEquals(0, list.adapter.getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.fxdl_dl_info).getVisibility());
        assertFalse(DownloadManager.tasks.containsKey(id));
    }

    @Test
    public void failedDownloadShowsItsErrorAndStartsAgain() throws Exception {
        // No body is registered for clip.mp4 yet, and the failure the test expects is an HTTP 404.
        final long id = kit.download("clip.mp4", "/v/clip.mp4");
        assertEquals("HTTP 404 Not Found on DlProbe", kit.waitEnded(id).failReason);
        kit.waitFor("the error notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The notification is looked up by the id that DownloadNotification derives from
                // the download id.
                String text = kit.notificationText(DownloadNotification.toNotificationId(id));
                return text != null && text.startsWith("\u2718 Error \u25CF HTTP 404");
            }
        });
        DlrokhActivityS list = kit.openList(null);
        assertTrue(text(kit.row(list, 0), R.id.fxdl_dl_percent).startsWith("\u2718 Error \u25CF HTTP 404"));
        AlertDialog popup = kit.popup(list, 0);
        // A failed download has no restart item. Its error item opens a report whose first line is
        // the failure reason.
        assertEquals(View.GONE, popup.findViewById(R.id.fxdl_rv_popup_restart).getVisibility());
        popup.findViewById(R.id.fxdl_rv_popup_error).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error=HTTP 404 Not Found on DlProbe", report.getListView().getAdapter().getItem(0));

        // The body is registered only now, so starting again from the popup fetches it and
        // finishes.
        byte[] body = DownloadKit.bytes(2000, 5);
        kit.bodies.put("clip.mp4", body);
        kit.popup(list, 0).findViewById(R.id.fxdl_rv_popup_start).performClick();
        assertArrayEquals(body, kit.finishedFile(id));
    }

    @Test
    public void finishedDownloadOpensAndDeletesItsFile() throws Exception {
        long id = kit.finished("clip.mp4", DownloadKit.bytes(1000, 6));
        DlrokhActivityS list = kit.openList(null);
        AlertDialog popup = kit.popup(list, 0);
        assertEquals(View.GONE, popup.findViewById(R.id.fxdl_rv_popup_start).getVisibility());
        popup.findViewById(R.id.fxdl_rv_popup_open).performClick();
        // The view intent arrives wrapped in EXTRA_INTENT of the activity that was started, and is
        // unwrapped here.
        Intent view = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(kit.folder, "clip.mp4").getAbsolutePath(), view.getData().getPath());
        assertEquals("video/mp4", view.getType());

        // Delete on a finished row removes both the file and the task after the confirmation.
        kit.popup(list, 0).findViewById(R.id.fxdl_rv_popup_delete).performClick();
        confirm();
        kit.waitFor("the file to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kit.folder.list().length == 0;
            }
        });
        assertEquals(0, list.adapter.getItemCount());
        assertFalse(DownloadManager.tasks.containsKey(id));
    }

    @Test
    public void queuedDownloadIsUnqueuedAndQueuedAgain() throws Exception {
        kit.bodies.put("a.mp4", DownloadKit.bytes(200000, 7));
        byte[] body = DownloadKit.bytes(1000, 8);
        kit.bodies.put("b.mp4", body);
        kit.hold = true;
        // a.mp4 is held running. b.mp4 is started after it and is expected to wait in the queue,
        // and as the newer download it is row 0.
        kit.download("a.mp4", "/v/a.mp4");
        kit.waitHeld();
        long b = kit.download("b.mp4", "/v/b.mp4");
        DlrokhActivityS list = kit.openList(null);
        assertEquals("Waiting in queue", text(kit.row(list, 0), R.id.fxdl_dl_percent));
        AlertDialog popup = kit.popup(list, 0);
        assertEquals(View.GONE, popup.findViewById(R.id.fxdl_rv_popup_queue).getVisibility());
        // Unqueue clears the queue time to -1, and the row leaves the "Waiting in queue" text.
        popup.findViewById(R.id.fxdl_rv_popup_unqueue).performClick();
        assertEquals(-1, DownloadManager.tasks.get(b).queueTime);
        assertFalse("Waiting in queue".equals(text(kit.row(list, 0), R.id.fxdl_dl_percent)));

        // The popup offers only the opposite action: queue when unqueued, unqueue when queued.
        popup = kit.popup(list, 0);
        assertEquals(View.GONE, popup.findViewById(R.id.fxdl_rv_popup_unqueue).getVisibility());
        popup.findViewById(R.id.fxdl_rv_popup_queue).performClick();
        assertEquals("Waiting in queue", text(kit.row(list, 0), R.id.fxdl_dl_percent));
        // Releasing a.mp4 lets the queued b.mp4 run to the end.
        kit.release();
        assertArrayEquals(body, kit.finishedFile(b));
    }

    @Test
    public void selectedRowsAreDeletedFromTheMenu() throws Exception {
        kit.finished("a.mp4", DownloadKit.bytes(1000, 9));
        kit.finished("b.mp4", DownloadKit.bytes(1000, 10));
        kit.finished("c.mp4", DownloadKit.bytes(1000, 11));
        final DlrokhActivityS list = kit.openList(null);
        // The long click starts selection on row 0 (c.mp4) and shows the delete item.
        assertTrue(kit.row(list, 0).performLongClick());
        assertTrue(list.menu.findItem(R.id.fxdl_act_menu_delete).isVisible());
        // A tap during selection adds row 2 (a.mp4), so the delete removes c.mp4 and a.mp4 and
        // keeps b.mp4.
        kit.row(list, 2).performClick();
        assertEquals(View.VISIBLE, kit.row(list, 2).findViewById(R.id.fxdl_act_selected).getVisibility());
        shadowOf(list).clickMenuItem(R.id.fxdl_act_menu_delete);
        confirm();
        kit.waitFor("the files to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both one file left and the select item shown again, meaning that
                // selection mode has ended.
                return kit.folder.list().length == 1 && list.menu.findItem(R.id.fxdl_act_menu_select).isVisible();
            }
        });
        assertArrayEquals(new String[] {"b.mp4"}, kit.folder.list());
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("b.mp4", text(kit.row(list, 0), R.id.fxdl_dl_title));
        assertFalse(list.menu.findItem(R.id.fxdl_act_menu_delete).isVisible());

        // The select item turns selection back on, with the single remaining row already marked.
        shadowOf(list).clickMenuItem(R.id.fxdl_act_menu_select);
        assertTrue(list.menu.findItem(R.id.fxdl_act_menu_delete).isVisible());
        assertEquals(View.VISIBLE, kit.row(list, 0).findViewById(R.id.fxdl_act_selected).getVisibility());
    }

    @Test
    public void swipeAndClearTakeFinishedRowsOffAndKeepTheFiles() throws Exception {
        kit.finished("a.mp4", DownloadKit.bytes(1000, 12));
        kit.finished("b.mp4", DownloadKit.bytes(1000, 13));
        final DlrokhActivityS list = kit.openList(null);
        View row = kit.row(list, 0);
        // The gesture runs along the vertical middle of row 0 so that it stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The pointer goes down at x=5. Ten moves follow, 10 ms and 60 px apart, reaching x=605 at
        // t+100, and it lifts at t+110. This is a quick 600 px drag to the right.
        list.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + i * 60, y, 0));
        }
        list.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 605, y, 0));
        // The swipe takes off row 0 (b.mp4), leaving a.mp4.
        kit.waitFor("the swipe", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.adapter.getItemCount() == 1;
            }
        });
        assertEquals("a.mp4", text(kit.row(list, 0), R.id.fxdl_dl_title));
        // Clear empties the list and the task table, but both files stay in the folder.
        shadowOf(list).clickMenuItem(R.id.fxdl_act_menu_clear);
        assertEquals(0, list.adapter.getItemCount());
        assertTrue(DownloadManager.tasks.isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.fxdl_dl_info).getVisibility());
        assertEquals(2, kit.folder.list().length);
    }

    @Test
    public void notificationTapShowsItsDownloadHighlighted() throws Exception {
        long a = kit.finished("a.mp4", DownloadKit.bytes(1000, 14));
        kit.finished("b.mp4", DownloadKit.bytes(1000, 15));
        // This is the notification of a.mp4, the older download.
        final int done = DownloadNotification.toNotificationId(a);
        final NotificationManager manager = (NotificationManager) kit.app.getSystemService(Context.NOTIFICATION_SERVICE);
        kit.waitFor("the finished notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getNotification(done) != null;
            }
        });
        // Sending the notification's content intent starts an activity on the application. That
        // intent is given to the notification activity, and the intent it starts is what opens the
        // list.
        shadowOf(manager).getNotification(done).contentIntent.send();
        Intent tap = shadowOf(kit.app).getNextStartedActivity();
        DlrokhNotiActS trampoline = Robolectric.buildActivity(DlrokhNotiActS.class, tap).setup().get();
        DlrokhActivityS list = kit.openList(shadowOf(trampoline).getNextStartedActivity());
        // a.mp4 is row 1 under newest first, and it is the only highlighted row. Row 0 keeps a
        // background that is not a plain color.
        assertEquals(ContextCompat.getColor(list, R.color.fxdl_highlight), ((ColorDrawable) kit.row(list, 1).getBackground()).getColor());
        assertFalse(kit.row(list, 0).getBackground() instanceof ColorDrawable);
    }
}
