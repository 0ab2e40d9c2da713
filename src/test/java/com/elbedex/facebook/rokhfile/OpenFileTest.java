/*
 * Checks where a tap on a row of the folder screen leads: images and video to the app's own viewer
 * and player, other types to apps registered with the package manager, and a file no app claims to
 * an Open as menu. Each test writes a file to the save folder, opens the screen with
 * folderScreen(), and reads the started intent through tap(). The viewer and player are then built
 * from that intent.
 */
package com.elbedex.facebook.rokhfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.FileUtils;

import com.elbedex.facebook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/** A tap on a file in the folder screen: the in-built viewer and player, or another app. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
    private Application app;
    private String save;
    /**
     * Bar flags last reported to the window, so singleTap() only reports a change.
     */
    private int reportedBars;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        save = FolderScreens.setUp();
    }

    @After
    public void tearDown() {
        FolderScreens.reset();
    }

    @Test
    public void anImageOpensTheViewerAndATapHidesAndShowsTheHeader() throws Exception {
        ImageIO.write(new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(save, "photo.jpg"));
        Intent intent = tap(folderScreen(), 0);
        assertEquals(FilerokhFolderActivityImageViewerS.class.getName(), intent.getComponent().getClassName());
        // The MIME type travels as an extra.
        assertEquals("image/jpeg", intent.getStringExtra("intent_media_mime"));

        FilerokhFolderActivityImageViewerS viewer = Robolectric.buildActivity(FilerokhFolderActivityImageViewerS.class, intent).setup().get();
        assertEquals("photo.jpg", ((TextView) viewer.findViewById(R.id.lxfm_img_title)).getText().toString());
        // The image decodes in the background; this polls for up to about 10 s.
        for (int i = 0; i < 1000 && !(viewer.imageView.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(viewer.imageView.getDrawable() instanceof BitmapDrawable);
        // The first tap hides the header and sets the fullscreen flag; the second restores both.
        singleTap(viewer);
        assertEquals(View.GONE, viewer.header.getVisibility());
        assertTrue((viewer.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        singleTap(viewer);
        assertEquals(View.VISIBLE, viewer.header.getVisibility());
        assertEquals(0, viewer.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void aVideoPlaysInThePlayerAndItsInfoShowsTheDuration() throws Exception {
        File video = file("clip.mp4", 2048);
        // The player's shadow needs media info for the file's URI, here 65000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(65000, 0));
        DataSource source = DataSource.toDataSource(video.getPath());
        // Width and height come from the metadata retriever's shadow, keyed by the path.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        Intent intent = tap(folderScreen(), 0);
        assertEquals(FilerokhFolderActivityExoS.class.getName(), intent.getComponent().getClassName());

        FilerokhFolderActivityExoS player = Robolectric.buildActivity(FilerokhFolderActivityExoS.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.lxfm_exo_info).performClick();
        // The info lookup runs behind a progress bar; the dialog is read once it hides.
        for (int i = 0; i < 1000 && player.progressBar.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            info.append(rows.getAdapter().getItem(i)).append('\n');
        // 2048 bytes shows as 2.05 kB, so sizes count in thousands: 2048 / 1000 rounds to 2.05.
        assertEquals("File=clip.mp4\nDuration=1:05\nResolution=640x360\nType=video/mp4\nSize=2.05 kB\nAdded=" + FileUtils.formatDate(video.lastModified()) + "\nStorage=" + save + "\n", info.toString());
    }

    @Test
    public void aTextFileGoesToTheAppChosenForIt() throws Exception {
        File text = file("notes.txt", 10);
        installViewer("text/plain");
        Intent intent = tap(folderScreen(), 0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file goes out as a content URI of the app's provider, with read permission granted
        // so the other app can open it.
        assertEquals(contentUri(text), intent.getData());
        assertEquals("text/plain", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFileNoAppTakesAsksOpenAsAndTriesAgainWithTheTypeChosen() throws Exception {
        File odd = file("data.qqq", 10);
        // The only viewer takes video, so nothing opens a .qqq file directly.
        installViewer("video/*");
        FilerokhFolderActivityS a = folderScreen();
        // null: the tap started no activity and the Open as menu shows instead.
        assertEquals(null, tap(a, 0));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Open as text", popup.getMenu().getItem(0).getTitle().toString());
        popup.getMenu().performIdentifierAction(R.id.lxfm_fol_act_open_video, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(contentUri(odd), intent.getData());
        assertEquals("video/*", intent.getType());
    }

    /** Another app on the device that views files of the type. */
    private void installViewer(String type) throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent with startActivity carry the default category, so the filter must
        // list it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static Uri contentUri(File file) {
        // Authority, then root, then the file's path encoded with slashes kept; a space in a name
        // would become %20.
        return Uri.parse("content://com.elbedex.facebook.lxfm_files/root" + Uri.encode(file.getPath(), "/"));
    }

    private File file(String name, int size) throws IOException {
        File file = new File(save, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The folder screen as the browser's folder item starts it, with its listing loaded. */
    private FilerokhFolderActivityS folderScreen() throws InterruptedException {
        FilerokhFolderActivityS a = Robolectric.buildActivity(FilerokhFolderActivityS.class, FolderScreens.browserIntent()).setup().get();
        FolderScreens.await(a);
        return a;
    }

    /** Taps the row and returns the intent the screen started. */
    private static Intent tap(FilerokhFolderActivityS a, int position) {
        // Only a laid-out row has a holder to click.
        a.fileList.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // null when the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A tap on the image; then, as the system does (Robolectric has none), the window hears of a change of its bars. */
    private void singleTap(FilerokhFolderActivityImageViewerS viewer) {
        long time = SystemClock.uptimeMillis();
        viewer.imageView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
        viewer.imageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = viewer.getWindow().getDecorView();
        // Only the fullscreen and hide-navigation bits are compared.
        int bars = decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The assignment inside the call records the flags as they are reported.
        if (bars != reportedBars)
            decor.dispatchSystemUiVisibilityChanged(reportedBars = bars);
    }
}
