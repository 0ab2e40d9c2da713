/*
 * Drives the folder screen through Robolectric as the browser's folder item starts it, on real
 * files and folders written into the save folder. Each test lays out entries with file() and
 * folder(), whose ages count back from the fixed instant now. start() then builds and resumes the
 * screen and waits for its background listing before anything is checked. Rows are read back from
 * the RecyclerView's bound view holders, and setUp() and tearDown() reset the statics and Glide so
 * one test's settings never reach the next.
 */
package com.elbedex.facebook.rokhfile;

import static com.elbedex.facebook.rokhfile.FolderScreens.await;
import static com.elbedex.facebook.rokhfile.FolderScreens.browserIntent;
import static com.elbedex.facebook.rokhfile.FolderScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;

import com.bumptech.glide.Glide;
import com.elbedex.facebook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The folder screen as the browser's folder item starts it, on folders made under external storage. */
@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {
    private Application app;
    private String save;
    /**
     * Fixed once per test so every age is measured from one instant; minutesOld 3 gives a
     * last-modified time of now minus 180000 ms.
     */
    private long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The save folder is the one the browser intent opens, so every entry a test makes is
        // created there.
        save = FolderScreens.setUp();
    }

    @After
    public void tearDown() {
        // Clears the statics and Glide again so this test's preferences and caches do not reach
        // the next one.
        FolderScreens.reset();
    }

    @Test
    public void listsTheSaveFolderFoldersFirstWithIconNameExtensionAndSize() throws Exception {
        // The default order is newest first with folders ahead of files: new.mp3 (1 min) comes
        // before old.txt (3 min), and Alpha (2 min) before Zed (4 min).
        file("old.txt", 300, 3);
        file("new.mp3", 2000, 1);
        // A name starting with a dot is hidden while the hidden-files setting is off, so the title
        // counts 4 items, not 5.
        file(".hidden", 5, 0);
        folder("Zed", 4);
        folder("Alpha", 2);
        FilerokhFolderActivityS a = start(browserIntent()).get();

        assertEquals(save, a.getCurrentPath());
        assertEquals("4 items", a.getSupportActionBar().getTitle());
        assertRows(a, "Alpha", "Zed", "new.mp3", "old.txt");
        // Zed holds nothing, so its size column reads 0 items; a folder's second line reads Folder
        // where a file shows its upper-cased extension.
        assertRow(a, 1, "Zed", "Folder", "0 items", R.drawable.lxfm_ic_folder_w);
        assertRow(a, 3, "old.txt", "TXT", "300 B", R.drawable.lxfm_ic_file_w);
        assertEquals(View.GONE, a.infoText.getVisibility());
        assertEquals(View.GONE, a.warningText.getVisibility());
    }

    @Test
    public void emptyFolderShowsItsNoticeOnlyWhenAskedAndTheAppsOwnFolderTheWarning() throws Exception {
        // An empty folder inside the app's own external files area, which is what makes the
        // warning show.
        String appDir = app.getExternalFilesDir("empty").getPath();
        FilerokhFolderActivityS a = start(browserIntent().putExtra("dir_path", appDir)).get();
        assertEquals(View.VISIBLE, a.infoText.getVisibility());
        assertEquals(View.VISIBLE, a.warningText.getVisibility());

        // A plain intent without the browser's extras opens the same empty folder without the
        // notice.
        FilerokhFolderActivityS plain = start(new Intent(app, FilerokhFolderActivityS.class).putExtra("dir_path", appDir)).get();
        assertEquals(View.GONE, plain.findViewById(R.id.lxfm_act_info).getVisibility());
    }

    @Test
    public void theEmptyNoticeFollowsTheFolderShown() throws Exception {
        FilerokhFolderActivityS a = start(browserIntent()).get();
        assertEquals(View.VISIBLE, a.infoText.getVisibility());
        // Back opens the parent, whose only entry is the save folder, so the notice goes.
        a.onBackPressed();
        await(a);
        assertRows(a, "FB Downloads");
        assertEquals(View.GONE, a.infoText.getVisibility());
        row(a, 0).performClick();
        await(a);
        assertEquals(save, a.getCurrentPath());
        assertEquals(View.VISIBLE, a.infoText.getVisibility());
    }

    @Test
    public void opensFoldersGoesBackToTheVolumesAndHomeAndFollowsThePathBar() throws Exception {
        // Sub is older than a.txt yet is listed first, because folders precede files whatever
        // their age.
        folder("Sub", 1);
        new File(save, "Sub/Inner").mkdirs();
        file("a.txt", 1, 0);
        FilerokhFolderActivityS a = start(browserIntent()).get();
        String storage = Environment.getExternalStorageDirectory().getPath();

        // Row 0 is Sub; the last part of the path bar then names it.
        row(a, 0).performClick();
        await(a);
        assertEquals(save + "/Sub", a.getCurrentPath());
        assertRows(a, "Inner");
        assertEquals("Sub", pathPart(a, -1).getText().toString());

        a.onBackPressed();
        await(a);
        assertRows(a, "Sub", "a.txt");
        // the folder the user came from stays highlighted
        assertEquals(app.getColor(R.color.lxfm_rv_highlight), ((ColorDrawable) row(a, 0).getBackground()).getColor());

        // Two steps back from the save folder reach the external storage root, so the save folder
        // sits two levels below it.
        a.onBackPressed();
        await(a);
        a.onBackPressed();
        await(a);
        assertEquals(storage, a.getCurrentPath());
        // One more step shows the volumes under the path /.
        a.onBackPressed();
        await(a);
        assertEquals("/", a.getCurrentPath());
        // A volume row uses its second line for free and total space, so no extension is checked
        // (null), and its size column is empty.
        assertRow(a, 0, "Internal Storage", null, "", R.drawable.lxfm_drive);
        assertTrue(text(row(a, 0), R.id.lxfm_fol_act_title1).matches("Free .+, Total .+"));
        // folder-only actions are refused on the volumes
        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_sort);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("not supported"));

        a.findViewById(R.id.lxfm_fol_act_home_btn).performClick();
        await(a);
        assertEquals(save, a.getCurrentPath());

        // The second-last part of the path bar is the save folder's parent.
        pathPart(a, -2).performClick();
        await(a);
        assertEquals(new File(save).getParent(), a.getCurrentPath());
        assertRows(a, "FB Downloads");
        // a part above the storage volume opens nothing; the first part opens the volumes
        pathPart(a, 1).performClick();
        // No await is needed because nothing loads; the path stays where it was.
        assertEquals(new File(save).getParent(), a.getCurrentPath());
        pathPart(a, 0).performClick();
        await(a);
        assertEquals("/", a.getCurrentPath());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLongFolderKeepsItsScrollPlaceAndGetsTheFastScrollThumbAfterAFling() throws Exception {
        // Sub plus 40 files makes 41 rows, with Sub first as a folder despite its 99 minutes.
        folder("Sub", 99);
        for (int i = 0; i < 40; i++)
            file("f" + i + ".txt", 1, i);
        FilerokhFolderActivityS a = start(browserIntent()).get();
        LinearLayoutManager list = (LinearLayoutManager) a.fileList.getLayoutManager();
        a.fileList.scrollToPosition(25);
        shadowOf(Looper.getMainLooper()).idle();
        int first = list.findFirstVisibleItemPosition();
        // Leaving for the parent and tapping back into the save folder must restore the scroll
        // place read above.
        pathPart(a, -2).performClick();
        await(a);
        row(a, 0).performClick();
        await(a);
        assertEquals(first, ((LinearLayoutManager) a.fileList.getLayoutManager()).findFirstVisibleItemPosition());

        // fling() returns true only when the list accepts the velocity and starts moving.
        assertTrue(a.fileList.fling(0, 20000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View thumb = a.findViewById(R.id.lxfm_fol_act_rv_scroller);
        // A shown thumb sits at a right margin of -15 dp; a hidden one sits further off screen at
        // -60 dp, as checked at the end.
        assertEquals(-FileUtils.dpToPx(15), ((RelativeLayout.LayoutParams) thumb.getLayoutParams()).rightMargin);
        // dragging the thumb to the top and to the bottom shows the start and the end of the list
        long time = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, -5000, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayoutManager) a.fileList.getLayoutManager()).findFirstVisibleItemPosition());
        thumb.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_MOVE, 10, 5000, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((LinearLayoutManager) a.fileList.getLayoutManager()).findLastVisibleItemPosition());
        // the thumb hides again 2 s after the drag
        thumb.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, 5000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-FileUtils.dpToPx(60), ((RelativeLayout.LayoutParams) thumb.getLayoutParams()).rightMargin);
    }

    @Test
    public void gridAndBackToListIsKeptAfterARestart() throws Exception {
        file("a.txt", 1, 0);
        FilerokhFolderActivityS a = start(browserIntent()).get();
        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_grid);
        shadowOf(Looper.getMainLooper()).idle();
        // 320 dp wide, 120 dp a column
        assertEquals(2, ((GridLayoutManager) a.fileList.getLayoutManager()).getSpanCount());
        // 2 is the stored value for grid and 1 for list, as the list check below shows.
        assertEquals(2, FileUtils.intPref(a, "rv_layout", -1));

        // -1 makes the next screen read the layout from the preferences again, as a fresh process
        // would.
        FilerokhFolderActivityS.rvLayoutSetting = -1;
        FilerokhFolderActivityS b = start(browserIntent()).get();
        assertTrue(b.fileList.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, b.fileList.getAdapter().getItemViewType(0));
        shadowOf(b).clickMenuItem(R.id.lxfm_fol_act_menu_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(b.fileList.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, FileUtils.intPref(b, "rv_layout", -1));
        // the volumes are always a list
        FilerokhFolderActivityS.rvLayoutSetting = 2;
        // Even with the grid setting forced to 2, opening / gives a linear list.
        assertFalse(start(browserIntent().putExtra("dir_path", "/")).get().fileList.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void sortsByDateNameAndSizeAndKeepsTheOrder() throws Exception {
        file("b.txt", 100, 1);
        file("c.txt", 300, 2);
        file("a.txt", 200, 3);
        folder("X", 9);
        FilerokhFolderActivityS a = start(browserIntent()).get();
        // Date order puts the newest file first: b.txt (1 min), c.txt (2), a.txt (3), with the
        // folder X ahead of all.
        assertRows(a, "X", "b.txt", "c.txt", "a.txt");

        // Choice 1 sorts by name and is saved under file_order_key.
        sortBy(a, 1);
        assertRows(a, "X", "a.txt", "b.txt", "c.txt");
        assertEquals(1, FileUtils.intPref(a, "file_order_key", -1));
        // Choice 2 sorts by size, largest first: c.txt 300, a.txt 200, b.txt 100; the folder stays
        // on top.
        sortBy(a, 2);
        assertRows(a, "X", "c.txt", "a.txt", "b.txt");

        // Forgetting the static order makes the next screen reread it from the preferences, so the
        // size order comes back.
        FilerokhFolderActivityS.fileOrder = -1;
        FilerokhFolderActivityS b = start(browserIntent()).get();
        assertRows(b, "X", "c.txt", "a.txt", "b.txt");
        sortBy(b, 0);
        assertRows(b, "X", "b.txt", "c.txt", "a.txt");
        assertEquals(0, FileUtils.intPref(b, "file_order_key", -1));
    }

    @Test
    public void loadsTheThumbnailsOfAJpegAndAVideoAndSavesTheDuration() throws Exception {
        // A real JPEG of 160 by 120 pixels so Glide has something to decode.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", new File(save, "photo.jpg"));
        // The video's bytes are empty; its duration and frame come from the metadata shadow
        // registered for its path.
        File video = file("clip.mp4", 2048, 1);
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addFrame(source, 5000000, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        FilerokhFolderActivityS a = start(browserIntent()).get();
        assertRows(a, "photo.jpg", "clip.mp4");

        awaitThumbnail(a, 0);
        awaitThumbnail(a, 1);
        // 65000 ms is 65 s, shown as 1:05 behind a leading space.
        assertEquals(" 1:05", text(row(a, 1), R.id.lxfm_fol_act_mdur));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.lxfm_fol_act_mtype).getVisibility());
        // The duration is appended to dur_tmp.txt under the key name_size, here clip.mp4_2048.
        assertEquals("clip.mp4_2048=1:05\n", read(app.getFileStreamPath("dur_tmp.txt")));
        File saved = new File(app.getExternalFilesDir("thumb"), "clip.mp4_2048");
        // The thumbnail is written in the background, so this polls for up to about 5 s (500 × 10
        // ms).
        for (int i = 0; i < 500 && !saved.exists(); i++)
            Thread.sleep(10);
        assertTrue(saved.exists());
    }

    @Test
    public void durationsAreReadBackAtTheNextStartAndABigTempFileIsMerged() throws Exception {
        file("song.mp3", 10, 1);
        // A line for the one real file, keyed by name and size, followed by 150 lines for files
        // that do not exist, 151 lines in all.
        StringBuilder lines = new StringBuilder("song.mp3_10=3:07 \n");
        for (int i = 0; i < 150; i++)
            lines.append("gone").append(i).append("_1=0:0").append(i % 10).append('\n');
        // Written before the screen starts, so start-up finds it waiting.
        Files.write(app.getFileStreamPath("dur_tmp.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        FilerokhFolderActivityS a = start(browserIntent()).get();

        // an audio file known to have no artwork shows its duration without asking for a thumbnail
        assertEquals(" 3:07", text(row(a, 0), R.id.lxfm_fol_act_mdur));
        assertFalse(app.getFileStreamPath("dur_tmp.txt").exists());
        File merged = app.getFileStreamPath("dur_file.txt");
        // The merge into dur_file.txt finishes in the background; this waits until all 151 lines
        // are there.
        for (int i = 0; i < 500 && read(merged).split("\n").length < 151; i++)
            Thread.sleep(10);
        assertTrue(read(merged).contains("song.mp3_10=3:07 \n"));
    }

    @Test
    public void comingBackDropsRemovedFilesAndFollowsTheHiddenFilesSetting() throws Exception {
        File gone = file("gone.txt", 1, 1);
        file("kept.txt", 1, 2);
        file(".secret", 1, 3);
        ActivityController<FilerokhFolderActivityS> screen = start(browserIntent());
        FilerokhFolderActivityS a = screen.get();
        // .secret is hidden while the setting is off.
        assertRows(a, "gone.txt", "kept.txt");

        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_settings);
        assertEquals(FilerokhFolderActivitySettingsS.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Stopping the screen as the settings screen covers it lets a file be deleted while it is
        // not shown; coming back reloads the listing.
        screen.pause().stop();
        assertTrue(gone.delete());
        screen.restart().start().resume();
        await(a);
        assertRows(a, "kept.txt");
        assertEquals("1 item", a.getSupportActionBar().getTitle());

        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_settings);
        screen.pause().stop();
        // The settings screen is built from the intent the menu started, then its show-hidden box
        // is clicked.
        FilerokhFolderActivitySettingsS settings = Robolectric.buildActivity(FilerokhFolderActivitySettingsS.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.lxfm_fol_act_set_shchk).performClick();
        screen.restart().start().resume();
        await(a);
        // .secret is listed after kept.txt because it is older (3 min against 2).
        assertRows(a, "kept.txt", ".secret");

        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_search);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(FilerokhFolderActivitySearchS.class.getName(), search.getComponent().getClassName());
        assertEquals(save, search.getStringExtra("dir_path"));
    }

    private ActivityController<FilerokhFolderActivityS> start(Intent intent) throws InterruptedException {
        ActivityController<FilerokhFolderActivityS> controller = Robolectric.buildActivity(FilerokhFolderActivityS.class, intent).setup();
        await(controller.get());
        return controller;
    }

    /** Glide decodes off the main thread: waits for the row's thumbnail, sized as a grid cell. */
    private static void awaitThumbnail(FilerokhFolderActivityS a, int position) throws InterruptedException {
        Drawable drawable = null;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            drawable = ((ImageView) row(a, position).findViewById(R.id.lxfm_fol_act_thumb)).getDrawable();
            // Placeholders are not bitmaps, and a bitmap counts only once Glide has scaled it to
            // the grid cell width.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == FilerokhFolderActivityS.cellWidth)
                return;
            Thread.sleep(10);
        }
        // Fails after about 10 s (1000 × 10 ms), naming the last drawable seen.
        throw new AssertionError("no thumbnail in row " + position + ": " + drawable);
    }

    private static void sortBy(FilerokhFolderActivityS a, int row) throws InterruptedException {
        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_sort);
        // The sort menu opens as a popup whose content is a ListView of menu items.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the current order is the checked one
        assertTrue(((MenuItemImpl) list.getAdapter().getItem(a.sortOrder)).isChecked());
        // The row index is the sort choice: 0 date, 1 name, 2 size, as the sort test shows.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        await(a);
    }

    private File file(String name, int size, int minutesOld) throws IOException {
        File file = new File(save, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(now - minutesOld * 60000L);
        return file;
    }

    private void folder(String name, int minutesOld) {
        File dir = new File(save, name);
        dir.mkdirs();
        dir.setLastModified(now - minutesOld * 60000L);
    }

    private static String read(File file) throws IOException {
        // A missing file reads as the empty string, so polling can start before the file is
        // written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static View row(FilerokhFolderActivityS a, int position) {
        // Only rows laid out on screen have a holder; for any other position this gets null and
        // throws.
        return a.fileList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TextView pathPart(FilerokhFolderActivityS a, int index) {
        // The path bar's first child holds one TextView per path part.
        ViewGroup bar = (ViewGroup) a.pathView.getChildAt(0);
        // A negative index counts from the end: with 5 parts, -1 is part 4 and -2 part 3.
        return (TextView) bar.getChildAt(index < 0 ? bar.getChildCount() + index : index);
    }

    private static void assertRows(FilerokhFolderActivityS a, String... names) {
        RecyclerView.Adapter<?> adapter = a.fileList.getAdapter();
        assertEquals(names.length, adapter.getItemCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], text(row(a, i), R.id.lxfm_fol_act_title));
    }

    private static void assertRow(FilerokhFolderActivityS a, int position, String name, String extension, String size, int icon) {
        View row = row(a, position);
        assertEquals(name, text(row, R.id.lxfm_fol_act_title));
        // null skips the second line, which volume rows use for their space figures.
        if (extension != null)
            assertEquals(extension, text(row, R.id.lxfm_fol_act_title1));
        assertEquals(size, text(row, R.id.lxfm_fol_act_title2));
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.lxfm_fol_act_thumb)).getDrawable()).getCreatedFromResId());
    }
}
