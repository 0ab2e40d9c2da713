/*
 * Robolectric tests reach the settings screen as a user does, through the home screen and the
 * browser. They then act on rows found by their title text and on the dialogs those rows open.
 * Settings write both to shared preferences and to statics read elsewhere (spMediaAuto, rootPath,
 * saveDir, downloadDir, slowSpeedSetting, sortOrder), so each test checks both. The reset method
 * puts every static back afterwards. Background work such as the reward store and the folder
 * picker's listing is polled with a 20 s limit.
 */
package com.elbedex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import app.ads.AdManager;
import app.ads.AppState;
import app.ads.FileUtils;
import app.ads.LicenseFragment;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.filebrowser.StorageDialog;

/**
 * The tall h1200dp screen lets the RecyclerView attach every settings row, which matters because
 * row() only searches attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AppSettingsTest {

    /**
     * Captured once when the class loads, so reset can restore the default after a test moves
     * downloads elsewhere.
     */
    static final String DOWNLOAD_DIR = DownloadManager.downloadDir;

    ApprokhAppSettingsActivityS settings;

    /** Home → Go → the browser's settings button → the settings screen. */
    ApprokhAppSettingsActivityS openSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ads off, as after the remove-ads purchase
        AppState.adMobManager = null;
        AppState.apAdManager = null;
        home.findViewById(R.id.download_input_btn).performClick();
        Intent toBrowser = shadowOf(home).getNextStartedActivity();
        WvrokhActivityS browser = Robolectric.buildActivity(WvrokhActivityS.class, toBrowser).setup().get();
        // Runs the posted main-looper work so the browser is fully set up before its settings
        // button is tapped.
        idle();
        browser.findViewById(R.id.cxwbv_nav_bar_settings).performClick();
        Intent toSettings = shadowOf(browser).getNextStartedActivity();
        settings = Robolectric.buildActivity(ApprokhAppSettingsActivityS.class, toSettings).setup().get();
        idle();
        return settings;
    }

    @After
    public void reset() {
        // These statics outlive the activities. Without putting each one back, one test's choices
        // would carry into the next.
        FilerokhFolderActivityS.spMediaAuto = -1;
        FilerokhFolderActivityS.rootPath = null;
        MainActivity.saveDir = null;
        DownloadManager.tasks = null;
        DownloadManager.downloadDir = DOWNLOAD_DIR;
        AppState.cachedIndex = -1;
        FileUtils.slowSpeedSetting = null;
        StorageDialog.sortOrder = -1;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only rows currently attached to the RecyclerView are searched. A row that is not attached
     * fails the test with an AssertionError.
     */
    View row(String title) {
        RecyclerView list = settings.findViewById(R.id.app_settings_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.app_settings_rv_title)).getText().toString().equals(title))
                return row;
        }
        throw new AssertionError("no row " + title);
    }

    String rowText(String title) {
        return ((TextView) row(title).findViewById(R.id.app_settings_rv_text)).getText().toString();
    }

    /**
     * Returns the latest dialog after the click. If the row opened none, this is whatever dialog
     * was shown before.
     */
    Dialog click(String title) {
        row(title).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Rows build both AppCompat and framework alert dialogs, whose getButton lives on different
     * classes, so the dialog's type picks the cast.
     */
    static void press(Dialog dialog, int which) {
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** The reward store is written in the background (an AsyncTask): waits for its points. */
    static void awaitPoints(String expected) throws Exception {
        // Polls every 50 ms for up to 20 s and asserts afterwards, so a timeout fails showing the
        // expected and actual points.
        long end = System.currentTimeMillis() + 20000;
        // The first field of readRewardData, before the underscore, is the point count.
        while (!expected.equals(AdManager.readRewardData().split("_")[0]) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(expected, AdManager.readRewardData().split("_")[0]);
    }

    @Test
    public void cleanUpEmptiesTheCacheAndSaysHowMuch() throws Exception {
        openSettings();
        File cached = new File(settings.getCacheDir(), "thumbs/one.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2000]);
        }
        File external = new File(settings.getExternalCacheDir(), "part.tmp");
        try (FileOutputStream out = new FileOutputStream(external)) {
            out.write(new byte[1000]);
        }
        Dialog dialog = click("Free Up Space");
        // The two files hold 2000 and 1000 bytes in the internal and external caches. Both count,
        // so the size starts with 3 and the result reads 3.00 kB.
        assertTrue(((TextView) dialog.findViewById(R.id.clear_cache_text)).getText().toString().startsWith("Cached files take 3"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists() || cached.getParentFile().exists() || external.exists());
        // Cleaning removes the files and subfolders but keeps the cache directory itself.
        assertTrue(settings.getCacheDir().exists());
        assertEquals("3.00 kB freed.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void redeemWithEnoughAndTooFewPoints() throws Exception {
        openSettings();
        AdManager.saveRewardPoints(settings, 12, 1, false);
        awaitPoints("12");
        Dialog dialog = click("My Rewards");
        assertEquals("Total Rewards Accumulated : 12", ((TextView) dialog.findViewById(R.id.reward_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.reward_details)).getText().toString().contains("10 points = 30 mins ads free"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Points successfully redeemed."));
        // Redeeming costs 10 points, so 12 leaves 2, both in the row and in the store.
        assertEquals("Rewards Collected : 2", rowText("My Rewards"));
        awaitPoints("2");
        // the ads-free period starts now: the stored time is the redeem time
        long redeemed = AdManager.scrambleValue(Long.parseLong(AdManager.readRewardData().split("_")[1]), false);
        assertTrue(System.currentTimeMillis() - redeemed < 60000);

        // 2 points is below the 10 needed, so the redeem is refused and the count stays 2.
        press(click("My Rewards"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Accumulated reward points is not sufficient"));
        assertEquals("Rewards Collected : 2", rowText("My Rewards"));

        // without the values the start fills, it asks to go back to the home page
        AppState.cachedIndex = -1;
        assertEquals("Please go to the home page and re-initialize the app.", message(click("My Rewards")));
    }

    SeekBar[] openDownloadSettings() {
        Dialog dialog = click("Download Settings");
        // Bar 0 sets the thread count and bar 1 the chunk size in KB.
        return new SeekBar[]{dialog.findViewById(R.id.dl_settings_threads), dialog.findViewById(R.id.dl_settings_chunks)};
    }

    @Test
    public void appliedDownloadSettingsAreWhatANewDownloadUses() {
        openSettings();
        // saved by an earlier Apply: the bars start from them
        FileUtils.intPref(settings, "sp_slow_speed_threads", 3);
        SeekBar[] bars = openDownloadSettings();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(3, bars[0].getProgress());
        assertEquals("No. of threads: 3", ((TextView) dialog.findViewById(R.id.dl_settings_threads_text)).getText().toString());
        // The label follows the bar at once, so a progress of 512 reads as 512 KB.
        bars[1].setProgress(512);
        assertEquals("Download chunks size: 512 KB", ((TextView) dialog.findViewById(R.id.dl_settings_chunks_text)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("Start a fresh new download for it to take effect completely.", message(ShadowDialog.getLatestDialog()));
        // Apply stores the chunk size under "sp_slow_speed_chunks".
        assertEquals(512, FileUtils.intPref(settings, "sp_slow_speed_chunks", -1));

        // A fresh task map keeps saved downloads out, so the only entry is the one enqueue adds.
        DownloadManager.tasks = new HashMap<>();
        // Port 1 on localhost is used because only the queued record and the started service are
        // checked, not any transfer.
        DownloadManager.enqueue(settings, "clip.mp4", null, "http://127.0.0.1:1/clip.mp4", null);
        DownloadInfo download = DownloadManager.tasks.values().iterator().next();
        // The new download takes its chunk count from the saved thread setting, 3, and its id is
        // the one enqueue passes to the started service.
        assertEquals(3, download.chunkCount);
        assertEquals(download.downloadId, shadowOf(settings).getNextStartedService().getLongExtra("intent_dl_id", 0));
    }

    @Test
    public void zeroThreadsIsRefused() {
        openSettings();
        SeekBar[] bars = openDownloadSettings();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With 0 threads, Apply shows a message, leaves the dialog open and stores nothing, so the
        // preference still reads the default -1.
        bars[0].setProgress(0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Set the no. of threads greater than 0", message(ShadowDialog.getLatestDialog()));
        assertTrue(dialog.isShowing());
        assertEquals(-1, FileUtils.intPref(settings, "sp_slow_speed_threads", -1));
    }

    /** Waits for the picker's background listing of path, then taps the row named name. */
    static void tapFolder(Dialog picker, String path, String name) throws Exception {
        TextView pathView = picker.findViewById(R.id.lxfm_sto_dia_ptext);
        RecyclerView folders = picker.findViewById(R.id.lxfm_sto_dia_lv);
        long end = System.currentTimeMillis() + 20000;
        // Both the tag and the text must equal the path before the rows are trusted to be that
        // folder's listing.
        while (!path.equals(pathView.getTag()) || !path.equals(pathView.getText().toString())) {
            assertTrue("listing of " + path, System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
        // Measuring and laying out at 480×800 makes the RecyclerView bind its rows, so getChildAt
        // can find them.
        folders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 480, 800);
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView title = folders.getChildAt(i).findViewById(R.id.lxfm_sto_lv_title);
            // startsWith lets a title with more text after the name still match.
            if (title.getText().toString().startsWith(name)) {
                folders.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void saveLocationIsPickedAndRefusedWhileADownloadRuns() throws Exception {
        openSettings();
        // Movies is created beforehand so it appears in the listing of external storage.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        Dialog picker = click("Download Save Location");
        assertEquals("Save to:", ((TextView) picker.findViewById(R.id.lxfm_sto_dia_header)).getText().toString());
        // the storage volumes first: a tap selects Internal, a second one opens it
        tapFolder(picker, "/", "Internal");
        tapFolder(picker, "/", "Internal");
        tapFolder(picker, Environment.getExternalStorageDirectory().getAbsolutePath(), "Movies");
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertFalse(picker.isShowing());
        // The choice lands in three places: the static MainActivity.saveDir, the "sp_save_loc"
        // preference and the row's text.
        assertEquals(movies.getAbsolutePath(), MainActivity.saveDir);
        assertEquals(movies.getAbsolutePath(), FileUtils.stringPref(settings, "sp_save_loc", null));
        assertEquals(movies.getAbsolutePath(), rowText("Download Save Location"));

        // a new download goes there, and while it runs the location can't change
        DownloadManager.tasks = new HashMap<>();
        // Enqueue copies the save location into DownloadManager.downloadDir. With a task in the
        // map, the row then refuses any change.
        DownloadManager.enqueue(settings, "clip.mp4", null, "http://127.0.0.1:1/clip.mp4", null);
        assertEquals(movies.getAbsolutePath(), DownloadManager.downloadDir);
        assertTrue(message(click("Download Save Location")).startsWith("You can't change the download destination path"));
    }

    @Test
    public void playerChoiceIsWhatTheFileBrowserReads() {
        openSettings();
        // "Yes" is what the row shows before anything is saved.
        assertEquals("Yes", rowText("Use In-Built Player To View Media Files"));
        Dialog dialog = click("Use In-Built Player To View Media Files");
        CheckBox box = dialog.findViewById(R.id.app_settings_media_radio);
        assertTrue(box.isChecked());
        // Unchecking the box and applying stores 2 in both the static spMediaAuto and
        // "sp_media_auto".
        box.performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("No", rowText("Use In-Built Player To View Media Files"));
        assertEquals(2, FilerokhFolderActivityS.spMediaAuto);
        assertEquals(2, FileUtils.intPref(settings, "sp_media_auto", -1));
    }

    @Test
    public void licenceTextShownAndBackReturnsToTheList() {
        openSettings();
        click("Open Source Libraries");
        View container = settings.findViewById(R.id.app_settings_fragment);
        // The libraries list makes the fragment container match_parent (-1). Closing the last
        // fragment returns it to wrap_content (-2).
        assertEquals(-1, container.getLayoutParams().height);
        settings.findViewById(R.id.license_ffmpeg).performClick();
        idle();
        LicenseFragment licence = (LicenseFragment) settings.getSupportFragmentManager().findFragmentById(R.id.app_settings_fragment);
        assertEquals("FFmpeg", licence.titleView.getText().toString());
        // The licence text is loaded from the app's assets into the fragment's WebView.
        assertEquals("file:///android_asset/ffmpeg.txt", shadowOf(licence.webView).getLastLoadedUrl());
        // The first back returns from the licence to the list and the second removes the list.
        // Neither finishes the activity.
        settings.onBackPressed();
        idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.app_settings_fragment) instanceof LicenseFragment.AppSettingsListFragment);
        settings.onBackPressed();
        idle();
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.app_settings_fragment));
        assertEquals(-2, container.getLayoutParams().height);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void privacyPolicyOpensOutsideAndAboutShowsTheVersion() {
        openSettings();
        click("Privacy Policy");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/static/privacy_fb.html", intent.getDataString());
        // The About row shows the app name followed by the version.
        assertEquals(settings.getString(R.string.app_name) + " v1.0.6", rowText("About"));
    }
}
