/*
 * Covers the search and settings screens the folder screen's menu opens, and what the folder
 * screen does when they hand control back. The folder screen runs under an ActivityController so
 * it can be paused and stopped while the other screen is built from the intent it started, then
 * restarted with comeBack() or back(). The search screen is a kind of folder screen, so await(),
 * row() and assertRows() work on both. restart() between starts makes the statics read the saved
 * preferences again.
 */
package com.elbedex.facebook.rokhfile;

import static com.elbedex.facebook.rokhfile.FolderScreens.await;
import static com.elbedex.facebook.rokhfile.FolderScreens.browserIntent;
import static com.elbedex.facebook.rokhfile.FolderScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.ads.FileUtils;
import app.filebrowser.ErrorListClickListener;

import com.elbedex.facebook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Search and the settings screen, from the menu of the folder screen the browser's folder item opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSettingsTest {
    private Application app;
    private String save;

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
    public void findsNamesInTheFolderWhateverTheCaseAtMostAHundred() throws Exception {
        // Five more than the 100 results a search shows.
        for (int i = 0; i < 105; i++)
            new File(save, "clip" + i + ".mp4").createNewFile();
        new File(save, "Holiday.TXT").createNewFile();
        // HOLIDAYS is a folder, and it is listed ahead of the file.
        new File(save, "HOLIDAYS").mkdir();
        FilerokhFolderActivitySearchS s = search(start());

        // Matching ignores case in both the query and the names.
        query(s, "holi");
        assertRows(s, "HOLIDAYS", "Holiday.TXT");
        query(s, "CLIP");
        assertEquals(100, s.fileList.getAdapter().getItemCount());
        // a cleared field empties the list, and so does a name nothing has
        query(s, " ");
        assertEquals(0, s.fileList.getAdapter().getItemCount());
        // A match first, so the empty result for nothing replaces a full list.
        query(s, "holi");
        query(s, "nothing");
        assertEquals(0, s.fileList.getAdapter().getItemCount());

        s.findViewById(R.id.lxfm_fol_act_search_back).performClick();
        assertTrue(s.isFinishing());
        // Leaving by the back button hands no result back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
    }

    @Test
    public void aFolderPickedInTheResultsOpensInTheFolderScreen() throws Exception {
        new File(save, "Trip/Day1").mkdirs();
        ActivityController<FilerokhFolderActivityS> folder = start();
        FilerokhFolderActivitySearchS s = search(folder);
        query(s, "trip");
        // Tapping a folder in the results finishes the search with it as the result.
        row(s, 0).performClick();

        assertTrue(s.isFinishing());
        comeBack(folder, s);
        // The folder screen opens the folder the search returned.
        assertEquals(save + "/Trip", folder.get().getCurrentPath());
        assertRows(folder.get(), "Day1");
    }

    @Test
    public void aRenameOnTheSearchScreenIsCarriedBack() throws Exception {
        // draft.txt is newer than a.txt, so it is listed first.
        file("a.txt", 1);
        file("draft.txt", 0);
        ActivityController<FilerokhFolderActivityS> folder = start();
        FilerokhFolderActivitySearchS s = search(folder);
        query(s, "draft");
        // A long press starts the adapter's action mode, whose menu holds rename.
        row(s, 0).performLongClick();
        MenuBuilder menu = (MenuBuilder) s.listAdapter.actionMode.getMenu();
        menu.performItemAction(menu.findItem(R.id.lxfm_fol_act_ctx_rename), 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lxfm_cr_fol_text)).setText("final.txt");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The search list shows the new name at once.
        assertRows(s, "final.txt");

        s.onBackPressed();
        comeBack(folder, s);
        // the row keeps its place under the new name, where a file gone missing would be dropped
        assertRows(folder.get(), "final.txt", "a.txt");
        // The row's file now points at the renamed file on disk.
        assertEquals(new File(save, "final.txt"), folder.get().listAdapter.items.get(0).dirFile);
    }

    @Test
    public void searchOnTheListOfFilesACopyCouldNotTakeLooksThroughThatListOnly() throws Exception {
        new File(save, "Kept").mkdir();
        new File(save, "Kept2").mkdir();
        FilerokhFolderActivityS a = start().get();
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(a).show();
        // Reports a list of one folder with the word copied; the click opens a screen listing just
        // those files.
        new ErrorListClickListener(dialog, a, new ArrayList<>(Arrays.asList(new File(save, "Kept"))), "copied").onClick(null);
        ActivityController<FilerokhFolderActivity1CustActS> list = Robolectric.buildActivity(FilerokhFolderActivity1CustActS.class, shadowOf(a).getNextStartedActivity()).setup();
        FilerokhFolderActivitySearchS s = search(list);

        query(s, "kept");
        // Kept2 also matches kept but is not in the list, so only Kept is found.
        assertRows(s, "Kept");
        // the list has no folder path to hand back: the folder opens in a folder screen of its own
        row(s, 0).performClick();
        Intent opened = shadowOf(s).getNextStartedActivity();
        assertEquals(FilerokhFolderActivityS.class.getName(), opened.getComponent().getClassName());
        // The new folder screen gets the folder's path.
        assertEquals(save + "/Kept", opened.getStringExtra("dir_path"));
    }

    @Test
    public void showHiddenFilesByARowTapIsKeptAndShownByTheFolderScreen() throws Exception {
        // .secret is older than seen.txt, so once shown it is listed second.
        file(".secret", 1);
        file("seen.txt", 0);
        ActivityController<FilerokhFolderActivityS> folder = start();
        assertRows(folder.get(), "seen.txt");
        FilerokhFolderActivitySettingsS s = settings(folder);
        assertFalse(s.hiddenCheck.isChecked());
        // A tap anywhere on the row toggles the box and saves 1 under show_hidden_key.
        s.findViewById(R.id.lxfm_fol_act_set_sh_wrapper).performClick();
        assertTrue(s.hiddenCheck.isChecked());
        assertEquals("Yes", s.hiddenText.getText().toString());
        assertEquals(1, FileUtils.intPref(app, "show_hidden_key", -1));

        back(folder, s);
        assertRows(folder.get(), "seen.txt", ".secret");
        // After a restart the setting is read from the preferences and hidden files stay shown.
        restart();
        folder = start();
        assertRows(folder.get(), "seen.txt", ".secret");
        s = settings(folder);
        assertTrue(s.hiddenCheck.isChecked());
        s.findViewById(R.id.lxfm_fol_act_set_sh_wrapper).performClick();
        assertEquals("No", s.hiddenText.getText().toString());
        back(folder, s);
        assertRows(folder.get(), "seen.txt");
    }

    @Test
    public void theInBuiltPlayerTurnedOffLeavesMediaToOtherAppsAfterARestartToo() throws Exception {
        file("clip.mp4", 0);
        ActivityController<FilerokhFolderActivityS> folder = start();
        FilerokhFolderActivitySettingsS s = settings(folder);
        assertTrue(s.mediaAutoCheck.isChecked());
        // Tapping the row turns the in-built player off, stored as 2 under sp_media_auto.
        s.findViewById(R.id.lxfm_fol_act_set_clr_wrapper).performClick();
        assertEquals("No", s.mediaAutoText.getText().toString());
        assertEquals(2, FileUtils.intPref(app, "sp_media_auto", -1));
        back(folder, s);
        row(folder.get(), 0).performClick();
        // With no other app installed for video, the tap starts nothing.
        assertNull(shadowOf(folder.get()).getNextStartedActivity());

        restart();
        folder = start();
        s = settings(folder);
        assertFalse(s.mediaAutoCheck.isChecked());
        // Clicking the box itself turns it back on, stored as 1.
        s.mediaAutoCheck.performClick();
        assertEquals(1, FileUtils.intPref(app, "sp_media_auto", -1));
        back(folder, s);
        row(folder.get(), 0).performClick();
        // The in-built player opens the clip again.
        assertEquals(FilerokhFolderActivityExoS.class.getName(), shadowOf(folder.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClashDefaultWithoutAskingIsUsedByAPasteAndKeptAfterARestart() throws Exception {
        file("a.txt", 0);
        ActivityController<FilerokhFolderActivityS> folder = start();
        FilerokhFolderActivitySettingsS s = settings(folder);
        // By default the screen asks on a clash and none of the three defaults is chosen.
        CheckBox ask = s.findViewById(R.id.lxfm_fol_act_cm_ask);
        assertTrue(ask.isChecked());
        for (CheckBox box : s.copyMoveBoxes)
            assertFalse(box.isChecked());
        // Choosing the first default stores 0 under copy_move.
        tap(s.copyMoveBoxes[0]);
        assertEquals(0, FileUtils.intPref(app, "copy_move", -1));
        // the three act as one choice
        tap(s.copyMoveBoxes[1]);
        assertFalse(s.copyMoveBoxes[0].isChecked());
        // The static takes the new choice at once, not only after a restart.
        assertEquals(1, FilerokhFolderActivityS.copyMoveMode);
        tap(ask);
        // Unticking ask stores 0 under copy_move_ask.
        assertEquals(0, FileUtils.intPref(app, "copy_move_ask", -1));

        // a copy pasted into its own folder keeps both without asking
        back(folder, s);
        FilerokhFolderActivityS a = folder.get();
        // A long press selects the row; copy then paste into the same folder makes the names
        // clash.
        row(a, 0).performLongClick();
        a.findViewById(R.id.lxfm_cp_copy).performClick();
        a.findViewById(R.id.lxfm_cp_paste).performClick();
        // The clash keeps both, naming the copy a(1).txt; the copy runs in the background, so this
        // polls up to about 10 s.
        File copy = new File(save, "a(1).txt");
        for (int i = 0; i < 1000 && !copy.exists(); i++)
            Thread.sleep(10);
        assertTrue(copy.exists());

        restart();
        s = settings(start());
        // After a restart the second default and the unticked ask are read back from the
        // preferences.
        assertTrue(s.copyMoveBoxes[1].isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.lxfm_fol_act_cm_ask)).isChecked());
    }

    private ActivityController<FilerokhFolderActivityS> start() throws InterruptedException {
        ActivityController<FilerokhFolderActivityS> controller = Robolectric.buildActivity(FilerokhFolderActivityS.class,
                FolderScreens.browserIntent()).setup();
        await(controller.get());
        return controller;
    }

    /** Menu search: the search screen started for result, its list prepared. */
    private static FilerokhFolderActivitySearchS search(ActivityController<? extends FilerokhFolderActivityS> folder) throws InterruptedException {
        FilerokhFolderActivityS a = folder.get();
        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_search);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // 10 is the request code the folder screen uses for search.
        assertEquals(10, started.requestCode);
        // The folder screen is stopped as the search screen covers it.
        folder.pause().stop();
        FilerokhFolderActivitySearchS s = Robolectric.buildActivity(FilerokhFolderActivitySearchS.class, started.intent).setup().get();
        // Waits up to about 10 s until search is enabled and the adapter exists.
        for (int i = 0; i < 1000 && !(s.searchEnabled && s.listAdapter != null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(s.searchEnabled);
        // The search screen hides the folder screen's toolbar.
        assertEquals(View.GONE, s.findViewById(R.id.lxfm_folder_activity_toolbar).getVisibility());
        return s;
    }

    private static void query(FilerokhFolderActivitySearchS s, String text) throws InterruptedException {
        // false sets the text without submitting, so results come from the text change alone.
        s.searchView.setQuery(text, false);
        // The search runs as a background load like a folder listing, so await() serves here too.
        await(s);
    }

    /** The search screen's result handed to the folder screen as it comes back. */
    private static void comeBack(ActivityController<FilerokhFolderActivityS> folder, FilerokhFolderActivitySearchS s) throws InterruptedException {
        // Restart, then the result, then resume: the order in which Android delivers a result to
        // an activity that was stopped.
        folder.restart();
        shadowOf(folder.get()).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        folder.resume();
        await(folder.get());
    }

    private static FilerokhFolderActivitySettingsS settings(ActivityController<FilerokhFolderActivityS> folder) {
        shadowOf(folder.get()).clickMenuItem(R.id.lxfm_fol_act_menu_settings);
        // Stopped while the settings screen is shown, as on a device.
        folder.pause().stop();
        return Robolectric.buildActivity(FilerokhFolderActivitySettingsS.class, shadowOf(folder.get()).getNextStartedActivity()).setup().get();
    }

    /** The settings screen's up arrow, and the folder screen shown again. */
    private static void back(ActivityController<FilerokhFolderActivityS> folder, FilerokhFolderActivitySettingsS s) throws InterruptedException {
        // The home item is the up arrow in the action bar.
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertTrue(s.isFinishing());
        folder.restart().start().resume();
        await(folder.get());
    }

    /** A finger's tap: the box is pressed while it clicks. */
    private static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // A second of idling lets the click that follows the release run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void file(String name, int minutesOld) throws Exception {
        File file = new File(save, name);
        file.createNewFile();
        // The L keeps the product in long arithmetic.
        file.setLastModified(System.currentTimeMillis() - minutesOld * 60000L);
    }

    private static View row(FilerokhFolderActivityS a, int position) {
        return a.fileList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertRows(FilerokhFolderActivityS a, String... names) {
        assertEquals(names.length, a.fileList.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) row(a, i).findViewById(R.id.lxfm_fol_act_title)).getText().toString());
    }
}
