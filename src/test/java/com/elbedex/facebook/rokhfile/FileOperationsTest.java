/*
 * Tests the folder screen's copy, cut, move, delete, rename, new folder, share and info operations
 * under Robolectric. FolderScreens.setUp supplies the save folder, and FolderScreens.reset undoes
 * it after each test. The folder and write helpers fill the tree, and start opens the screen with
 * the browser's intent and waits for the listing. Steps go through list rows, the action mode's
 * menu, the copy panel's buttons, and dialogs that are always read back as the latest one shown.
 * Background work is waited for by polling: await for listings, awaitTask until the progress
 * dialog closes, and awaitPicker until the folder picker shows the expected rows.
 */
package com.elbedex.facebook.rokhfile;

import static com.elbedex.facebook.rokhfile.FolderScreens.await;
import static com.elbedex.facebook.rokhfile.FolderScreens.browserIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;
import app.filebrowser.SafUtils;

import com.elbedex.facebook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

/** The file operations of the folder screen, as the browser's folder item starts it, on files made under external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * The application that the dialogs and settings are read from.
     */
    private Application app;
    /**
     * The absolute path of the save folder that every entry is made under.
     */
    private String save;
    // entries are made newest first, so a folder lists them in the order made
    private long time = System.currentTimeMillis();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The path returned here is the folder that start opens first.
        save = FolderScreens.setUp();
    }

    @After
    public void tearDown() {
        // Runs after every test so no test inherits another's setup.
        FolderScreens.reset();
    }

    @Test
    public void longPressSelectsTapsAddAndRemoveAndCopyPastesIntoAnotherFolder() throws Exception {
        folder("Dst");
        write("a.txt", "A");
        write("b.txt", "BB");
        FilerokhFolderActivityS a = start();
        // Each entry is one minute older than the one before it, so the list shows them in the
        // order they were made.
        assertRows(a, "Dst", "a.txt", "b.txt");

        // A long press on a.txt starts the action mode with a count in its title and shows the
        // copy panel.
        assertTrue(row(a, 1).performLongClick());
        ActionMode mode = a.listAdapter.actionMode;
        assertEquals("1 item selected", mode.getTitle());
        assertEquals(View.VISIBLE, a.copyPanel.getVisibility());
        // One file allows rename, info and share, but two items allow none of these.
        assertVisible(mode, true, true, true);
        row(a, 2).performClick();
        assertEquals("2 items selected", mode.getTitle());
        assertVisible(mode, false, false, false);
        // a folder alone can be renamed and looked at, not shared
        row(a, 0).performClick();
        row(a, 1).performClick();
        row(a, 2).performClick();
        assertEquals("1 item selected", mode.getTitle());
        assertVisible(mode, true, true, false);
        // Select all marks all three rows, and tapping row 0 then drops Dst, leaving the two
        // files.
        a.selectAllButton.performClick();
        assertEquals("3 items selected", mode.getTitle());
        row(a, 0).performClick();
        assertEquals("2 items selected", mode.getTitle());

        // Copy ends the action mode and shows paste. With no selection, tapping Dst opens it.
        a.copyButton.performClick();
        assertNull(a.listAdapter.actionMode);
        assertEquals(View.VISIBLE, a.pasteButton.getVisibility());
        row(a, 0).performClick();
        await(a);
        assertEquals(save + "/Dst", a.getCurrentPath());
        a.pasteButton.performClick();
        // the first paste asks what to do with a name that is taken
        choose(R.id.lxfm_fol_act_cm_keep);
        awaitTask();
        assertEquals(View.GONE, a.copyPanel.getVisibility());
        // each copy shows at the top of the list as it is made
        assertRows(a, "b.txt", "a.txt");
        // The bar title counts the items in the open folder.
        assertEquals("2 items", a.getSupportActionBar().getTitle());
        assertEquals("A", read(new File(save, "Dst/a.txt")));
        assertEquals("BB", read(new File(save, "Dst/b.txt")));
        // A copy leaves the source where it was.
        assertTrue(new File(save, "a.txt").exists());
    }

    @Test
    public void cutHidesTheRowsCancelBringsThemBackAndPasteMovesThem() throws Exception {
        folder("Dst");
        write("a.txt", "A");
        write("b.txt", "BB");
        FilerokhFolderActivityS a = start();

        row(a, 1).performLongClick();
        // Cut hides the cut rows from the list, and the title counts only what is still shown.
        a.cutButton.performClick();
        assertRows(a, "Dst", "b.txt");
        assertEquals("2 items", a.getSupportActionBar().getTitle());
        // Cancel puts the rows back and clears their check marks.
        a.cancelButton.performClick();
        assertEquals(View.GONE, a.copyPanel.getVisibility());
        assertRows(a, "Dst", "a.txt", "b.txt");
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.lxfm_fol_act_check).getVisibility());

        row(a, 2).performLongClick();
        a.cutButton.performClick();
        row(a, 0).performClick();
        await(a);
        a.pasteButton.performClick();
        // Replace is chosen for the pasted move, and the source file is gone afterwards.
        choose(R.id.lxfm_fol_act_cm_replace);
        awaitTask();
        assertRows(a, "b.txt");
        assertEquals("BB", read(new File(save, "Dst/b.txt")));
        assertFalse(new File(save, "b.txt").exists());
        // Back returns to the parent, which no longer lists b.txt.
        a.onBackPressed();
        await(a);
        assertRows(a, "Dst", "a.txt");
    }

    @Test
    public void copyToAFolderPickedInTheDialogWithItsBackHomeAndNewFolderButtons() throws Exception {
        folder("Dst");
        folder("Sub");
        write("Sub/in.txt", "IN");
        write("a.txt", "A");
        FilerokhFolderActivityS a = start();
        row(a, 1).performLongClick();
        row(a, 2).performClick();
        // Copy from the action-mode menu opens the folder picker dialog instead of the copy panel.
        a.listAdapter.actionMode.getMenu().performIdentifierAction(R.id.lxfm_fol_act_ctx_copy, 0);

        // the picker starts in the open folder and leaves out the folders being copied
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Copy to", text(picker, R.id.lxfm_sto_dia_header));
        awaitPicker(picker, save, "Dst");
        // The back key in the picker goes to the parent folder, which lists the save folder by its
        // name.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitPicker(picker, new File(save).getParent(), "FB Downloads");
        // Home goes to the root "/". A trailing * in a row name matches any row starting with the
        // text before it, because the free space shown varies.
        picker.findViewById(R.id.lxfm_sto_dia_home).performClick();
        awaitPicker(picker, "/", "Internal (Free *");
        // Each open picks the row and then opens it, going from the root down to the save folder
        // again.
        open(picker, "Internal");
        open(picker, Environment.DIRECTORY_DOWNLOADS);
        open(picker, "FB Downloads");
        awaitPicker(picker, save, "Dst");

        // The new-folder dialog closes once its name is accepted.
        picker.findViewById(R.id.lxfm_sto_dia_nfolder).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.lxfm_cr_fol_text)).setText("Made");
        button(create, DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(create.isShowing());
        // the new folder is picked, and the open folder shows it too
        awaitPicker(picker, save, "Made", "Dst");
        assertPicked(picker, 0);
        // sorted by name, the folder picked stays picked
        picker.findViewById(R.id.lxfm_sto_dia_reorder).performClick();
        // The sort choices appear in a popup window, and item 1 is clicked on it.
        ListView sort = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        sort.performItemClick(sort.getChildAt(1), 1, sort.getAdapter().getItemId(1));
        awaitPicker(picker, save, "Dst", "Made");
        assertPicked(picker, 1);
        // The folder made in the picker also appears at the top of the main list.
        assertRows(a, "Made", "Dst", "Sub", "a.txt");
        // Confirm closes the picker, and the copy then asks about taken names as a paste does.
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(picker.isShowing());
        choose(R.id.lxfm_fol_act_cm_keep);
        awaitTask();

        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("\u2713 SUCCESS", text(done, R.id.lxfm_cmd_dia_done_title));
        assertEquals("Files successfully copied.", text(done, R.id.lxfm_cmd_dia_done_text));
        assertEquals(View.GONE, done.findViewById(R.id.lxfm_cmd_dia_done_no).getVisibility());
        // OK on the result dialog opens the destination, where the folder Sub was copied with its
        // contents and the original stayed.
        done.findViewById(R.id.lxfm_cmd_dia_done_ok).performClick();
        await(a);
        assertEquals(save + "/Made", a.getCurrentPath());
        assertRows(a, "Sub", "a.txt");
        assertEquals("IN", read(new File(save, "Made/Sub/in.txt")));
        assertTrue(new File(save, "Sub/in.txt").exists());
    }

    @Test
    public void aTakenNameIsSkippedKeptAsBothOrReplacedAndTheChoiceHoldsWhenNotAskedAgain() throws Exception {
        folder("Dst");
        write("Dst/x.txt", "old");
        write("x.txt", "new");
        File target = new File(save, "Dst/x.txt");
        FilerokhFolderActivityS a = start();

        // The options dialog opens with "ask again" ticked. Confirming with no choice shows a
        // message and keeps the dialog open.
        pasteIntoDst(a);
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("Copy Options", text(options, R.id.lxfm_fol_act_cm_title));
        assertTrue(((CheckBox) options.findViewById(R.id.lxfm_fol_act_cm_ask)).isChecked());
        button(options, DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Selct an option to proceed", message());
        assertTrue(options.isShowing());
        // Ticking none after keep unticks keep, so the boxes act as a single choice.
        options.findViewById(R.id.lxfm_fol_act_cm_keep).performClick();
        choose(options, R.id.lxfm_fol_act_cm_none);
        assertFalse(((CheckBox) options.findViewById(R.id.lxfm_fol_act_cm_keep)).isChecked());
        awaitTask();
        // None skips the taken name, so the old content stays.
        assertEquals("old", read(target));
        assertRows(a, "x.txt");

        a.onBackPressed();
        await(a);
        pasteIntoDst(a);
        // The next paste opens with the last choice, none, already ticked.
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.lxfm_fol_act_cm_none)).isChecked());
        choose(R.id.lxfm_fol_act_cm_keep);
        awaitTask();
        // Keep both writes the copy as x(1).txt.
        assertEquals("new", read(new File(save, "Dst/x(1).txt")));
        assertRows(a, "x(1).txt", "x.txt");

        a.onBackPressed();
        await(a);
        pasteIntoDst(a);
        // Unticking ask and choosing replace stores the two preferences checked below, both
        // expected to be 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.lxfm_fol_act_cm_ask).performClick();
        choose(R.id.lxfm_fol_act_cm_replace);
        awaitTask();
        assertEquals("new", read(target));
        assertRows(a, "x(1).txt", "x.txt");
        assertEquals(0, FileUtils.intPref(a, "copy_move", -1));
        assertEquals(0, FileUtils.intPref(a, "copy_move_ask", -1));

        // not asked again: a move to the folder picked replaces at once, and the moved file leaves the list
        Files.write(new File(save, "x.txt").toPath(), "newer".getBytes(StandardCharsets.UTF_8));
        a.onBackPressed();
        await(a);
        row(a, 1).performLongClick();
        a.listAdapter.actionMode.getMenu().performIdentifierAction(R.id.lxfm_fol_act_ctx_move, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Move to", text(picker, R.id.lxfm_sto_dia_header));
        awaitPicker(picker, save, "Dst");
        // The picker's first row, Dst, is picked.
        row(picker, 0).performClick();
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        awaitTask();
        assertEquals("Files successfully moved.", text(ShadowDialog.getLatestDialog(), R.id.lxfm_cmd_dia_done_text));
        assertRows(a, "Dst");
        assertEquals("newer", read(target));
        assertFalse(new File(save, "x.txt").exists());
    }

    @Test
    public void abortStopsTheCopyAfterTheProgressShowedWhatWasDone() throws Exception {
        folder("Dst");
        write("a.bin", "0123456789");
        // The pipe is made beside a.bin in the save folder.
        File pipe = new File(save, "pipe");
        // a named pipe blocks the copy that reads it until the test writes to it
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // The pipe is made one minute older so it lists after a.bin.
        pipe.setLastModified(time -= 60000);
        FilerokhFolderActivityS a = start();
        assertRows(a, "Dst", "a.bin", "pipe");

        row(a, 1).performLongClick();
        row(a, 2).performClick();
        a.copyButton.performClick();
        row(a, 0).performClick();
        await(a);
        a.pasteButton.performClick();
        choose(R.id.lxfm_fol_act_cm_keep);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Paste", text(progress, R.id.lxfm_cmd_dia_title));
        assertEquals(save + "/Dst", text(progress, R.id.lxfm_cmd_dia_destination));
        // the progress is shown every second: the done part of all bytes, and which file of how many
        String percent = "100% | 10 B/10 B", ongoing = "pipe [0 B]";
        // a.bin is 10 bytes and the pipe reports 0, so the total is 10 B and all of it is done
        // once a.bin is copied, while the pipe is the file in progress. The loop polls for up to
        // 2000 × 10 ms, about 20 s.
        for (int i = 0; i < 2000 && !(text(progress, R.id.lxfm_cmd_dia_percent).equals(percent)
                && text(progress, R.id.lxfm_cmd_dia_ongoing).equals(ongoing)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(percent, text(progress, R.id.lxfm_cmd_dia_percent));
        assertEquals(ongoing, text(progress, R.id.lxfm_cmd_dia_ongoing));
        assertEquals("2/2", text(progress, R.id.lxfm_cmd_dia_total));

        // Abort marks the dialog as aborting, but the copy stays blocked on the pipe, so the
        // dialog is still shown.
        button(progress, DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Aborting...", text(progress, R.id.lxfm_cmd_dia_taction));
        assertTrue(progress.isShowing());
        // Writing and closing the pipe lets the blocked read return, so the copy can notice the
        // abort and end.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            out.write(new byte[100]);
        }
        awaitTask();
        // no result is shown; what was copied stays, the file cut short is removed
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertRows(a, "a.bin");
        assertEquals("0123456789", read(new File(save, "Dst/a.bin")));
        assertFalse(new File(save, "Dst/pipe").exists());
    }

    @Test
    public void aFolderCopiedIntoItselfIsListedInTheErrorScreen() throws Exception {
        folder("Sub");
        write("Sub/in.txt", "IN");
        FilerokhFolderActivityS a = start();
        // Sub is selected and then pasted into Sub itself.
        row(a, 0).performLongClick();
        a.copyButton.performClick();
        row(a, 0).performClick();
        await(a);
        a.pasteButton.performClick();
        choose(R.id.lxfm_fol_act_cm_keep);
        awaitTask();

        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("SOME ERROR OCCURED", text(done, R.id.lxfm_cmd_dia_done_title));
        assertEquals("Some files not copied.\n\nERROR : Error: [COPY]A folder can't go inside itself.",
                text(done, R.id.lxfm_cmd_dia_done_text));
        assertFalse(new File(save, "Sub/Sub").exists());
        // The errors button leads to a separate activity class that lists the entries left
        // uncopied.
        Button list = done.findViewById(R.id.lxfm_cmd_dia_done_no);
        assertEquals("View files not copied", list.getText().toString());
        list.performClick();
        assertFalse(done.isShowing());

        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FilerokhFolderActivity1CustActS.class.getName(), intent.getComponent().getClassName());
        // The error screen is built from the intent that was started, and waited for like any
        // listing.
        FilerokhFolderActivityS errors = Robolectric.buildActivity(FilerokhFolderActivity1CustActS.class, intent).setup().get();
        await(errors);
        assertRows(errors, "Sub");
        assertEquals("File(s) that cannot be copied", ((TextView) ((ViewGroup) errors.pathView.getChildAt(0)).getChildAt(0)).getText().toString());
        // The error screen hides the new-folder item and the home button.
        assertFalse(errors.optionsMenu.findItem(R.id.lxfm_fol_act_menu_cnew).isVisible());
        assertEquals(View.GONE, errors.findViewById(R.id.lxfm_fol_act_home_btn).getVisibility());
    }

    @Test
    public void deleteAfterConfirmationRemovesFilesAndFoldersWithAllTheyHold() throws Exception {
        folder("Old");
        folder("Old/Deep");
        write("Old/Deep/g.txt", "G");
        write("a.txt", "A");
        write("b.txt", "B");
        FilerokhFolderActivityS a = start();
        // Old, which holds a nested folder and a file, and a.txt are selected for deletion.
        row(a, 0).performLongClick();
        row(a, 1).performClick();
        a.listAdapter.actionMode.getMenu().performIdentifierAction(R.id.lxfm_fol_act_delete_menu, 0);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Selected item/s will be deleted.", message());
        // Deletion starts only after the confirmation, and it runs as a background task.
        button(confirm, DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(confirm.isShowing());
        awaitTask();
        assertRows(a, "b.txt");
        assertEquals("1 item", a.getSupportActionBar().getTitle());
        assertNull(a.listAdapter.actionMode);
        assertFalse(new File(save, "Old").exists());
        assertFalse(new File(save, "a.txt").exists());
        assertTrue(new File(save, "b.txt").exists());
    }

    @Test
    public void newFolderAndRenameRefuseAnEmptyOrTakenName() throws Exception {
        folder("Abc");
        folder("Dst");
        write("a.txt", "A");
        write("b.txt", "B");
        FilerokhFolderActivityS a = start();
        // back from Dst, its row is highlighted
        row(a, 1).performClick();
        await(a);
        a.onBackPressed();
        await(a);

        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_cnew);
        Dialog create = ShadowDialog.getLatestDialog();
        assertEquals("Create New Folder", text(create, R.id.lxfm_cr_fol_title));
        // A name of spaces alone counts as empty, and "Dst" is taken.
        assertEquals("Error : Name cannot be left empty.", name(create, "   "));
        assertTrue(name(create, "Dst").startsWith("Error : Subfolder creation in this directory unsuccessful."));
        // " New   One " is accepted and the folder is made as "New One", with the outer spaces
        // dropped and the inner run cut to one space.
        assertNull(name(create, " New   One "));
        assertTrue(new File(save, "New One").isDirectory());
        // The new folder is the newest entry, so it takes row 0 and pushes Dst from row 1 to row
        // 2.
        assertRows(a, "New One", "Abc", "Dst", "a.txt", "b.txt");
        assertEquals("5 items", a.getSupportActionBar().getTitle());
        // the highlight moved down with Dst, so a file tapped takes it from Dst
        row(a, 3).performClick();
        // The highlight color is cleared to 0 on the row it leaves.
        assertEquals(0, ((ColorDrawable) row(a, 2).getBackground()).getColor());
        assertEquals(app.getColor(R.color.lxfm_rv_highlight), ((ColorDrawable) row(a, 3).getBackground()).getColor());

        // a.txt is renamed from the action mode, and the dialog opens filled with its current
        // name.
        row(a, 3).performLongClick();
        a.listAdapter.actionMode.getMenu().performIdentifierAction(R.id.lxfm_fol_act_ctx_rename, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Rename", text(rename, R.id.lxfm_cr_fol_title));
        EditText input = rename.findViewById(R.id.lxfm_cr_fol_text);
        assertEquals("a.txt", input.getText().toString());
        assertEquals(1, input.getSelectionStart());
        assertEquals("Error : Name cannot be left empty.", name(rename, ""));
        assertEquals("Error : Rename failed.\n\nTheir exists a file with the same name already.", name(rename, "b.txt"));
        // A successful rename ends the action mode, and the row stays in place under its new name.
        assertNull(name(rename, "c.txt"));
        assertNull(a.listAdapter.actionMode);
        assertRows(a, "New One", "Abc", "Dst", "c.txt", "b.txt");
        assertEquals("A", read(new File(save, "c.txt")));
        assertFalse(new File(save, "a.txt").exists());
    }

    @Test
    public void shareSendsOneFileAndInfoDescribesAFileAndAFolder() throws Exception {
        folder("Sub");
        folder("Sub/Inner");
        write("Sub/x.txt", "0123456789");
        write("Sub/Inner/y.txt", "01234567890123456789");
        write("a.txt", "hello");
        // An activity that accepts ACTION_SEND for any type is installed so the share chooser has
        // a target.
        ComponentName sharer = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        FilerokhFolderActivityS a = start();

        row(a, 1).performLongClick();
        a.listAdapter.actionMode.getMenu().performIdentifierAction(R.id.lxfm_fol_act_share_menu, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is the provider authority, then "/root", then the absolute path with
        // spaces written as %20, then the file name.
        assertEquals("content://com.elbedex.facebook.lxfm_files/root" + save.replace(" ", "%20") + "/a.txt", uri.toString());

        a.listAdapter.actionMode.getMenu().performIdentifierAction(R.id.lxfm_fol_act_info_menu, 0);
        // The info rows for a.txt are its name, type, size, added time and storage folder.
        String[] file = info();
        assertEquals("File=a.txt", file[0]);
        assertEquals("Type=text/plain", file[1]);
        assertEquals("Size=5 B", file[2]);
        assertTrue(file[3].startsWith("Added="));
        assertEquals("Storage=" + save, file[4]);

        // Tapping a.txt unselects it, and a long press on Sub selects only the folder.
        row(a, 1).performClick();
        row(a, 0).performLongClick();
        a.listAdapter.actionMode.getMenu().performIdentifierAction(R.id.lxfm_fol_act_info_menu, 0);
        // a folder is measured in the background
        await(a);
        String[] folder = info();
        assertEquals("Folder=Sub", folder[0]);
        // Sub holds x.txt and Inner/y.txt, which is two files and one folder, and 10 + 20 = 30
        // bytes.
        assertEquals("Contents=2 file(s), 1 folder(s)", folder[1]);
        assertEquals("Size=30 B", folder[2]);
    }

    @Test
    public void aFolderOnACardThatIsNotWritableAsksForTheCardsGrantKeepsItAndCopiesThroughIt() throws Exception {
        // The card's folder is made under Robolectric's temporary directory.
        File card = RuntimeEnvironment.getTempDirectory().create("card").toFile();
        File music = new File(card, "Music");
        music.mkdirs();
        // Robolectric can't make a volume read-only, and root writes anywhere: a probe file left
        // in the folder fails the app's write probe there, as a removable card does
        assertTrue(new File(music, ".test_file_ph").createNewFile());
        // CardProvider resolves document ids against this folder.
        CardProvider.root = card;
        ProviderInfo info = new ProviderInfo();
        info.authority = DocumentsContract.EXTERNAL_STORAGE_PROVIDER_AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // The provider is registered under the external storage documents authority with
        // MANAGE_DOCUMENTS as its permission, so the tree URIs below resolve to it.
        Robolectric.buildContentProvider(CardProvider.class).create(info);
        // the card is its own volume, and the device's picker is Google's
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", card, "SD card", UserHandle.getUserHandleForUid(0), "mounted")
                        .setIsPrimary(false).setIsRemovable(true).setFsUuid("CARD").build());
        picker("com.google.android.documentsui");
        // With this set, starting an activity that nothing matches fails, so a grant request
        // depends on the picker app installed above.
        shadowOf(app).checkActivities(true);
        // The $ in the folder name has to survive the document paths.
        folder("Clip$1");
        write("Clip$1/b.txt", "B");
        write("a.txt", "A");
        FilerokhFolderActivityS a = start();
        // Robolectric's app folders are on the primary volume alone: the card joins the volumes the screen found
        SafUtils.storageRoots = new String[]{SafUtils.storageRoots[0], card.getPath()};
        row(a, 0).performLongClick();
        row(a, 1).performClick();
        a.listAdapter.actionMode.getMenu().performIdentifierAction(R.id.lxfm_fol_act_ctx_copy, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        awaitPicker(picker, save);
        picker.findViewById(R.id.lxfm_sto_dia_home).performClick();
        // Home now lists the card as a second volume as well as the internal one.
        awaitPicker(picker, "/", "Internal (Free *", "External1 (Free *");
        open(picker, "External1");
        awaitPicker(picker, card.getPath(), "Music");
        // Music is picked as the destination.
        row(picker, 0).performClick();

        // the first write asks for the card's grant
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/CARD%3A");
        // CARD%3A is "CARD:" URL-encoded. tree is the card's root, folderTree is Music inside it,
        // and internal is the primary storage's root.
        Uri folderTree = Uri.parse("content://com.android.externalstorage.documents/tree/CARD%3AMusic");
        Uri internal = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        // The first grant request starts with no package set.
        Intent request = grantRequest(a, null);
        // A grant for a folder below the root is refused with a message.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(folderTree));
        assertEquals("Please select the root directory.", message());
        // another storage's root is refused too
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a).receiveResult(grantRequest(a, null), Activity.RESULT_OK, new Intent().setData(internal)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals("Please select the root directory of the storage asked for.", message());
        // Neither refused answer left a persisted permission.
        assertTrue(a.getContentResolver().getPersistedUriPermissions().isEmpty());
        // a device with the system's own picker is asked through it
        picker("com.android.documentsui");
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        // With the system's own picker installed, the request names its package. The root grant
        // with read and write flags is persisted, and the picker stays open.
        shadowOf(a).receiveResult(grantRequest(a, "com.android.documentsui"), Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(tree, a.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(picker.isShowing());

        // with the grant kept, Confirm copies through it
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        // With the grant kept, Confirm closes the picker and starts the copy without asking again.
        assertFalse(picker.isShowing());
        choose(R.id.lxfm_fol_act_cm_keep);
        awaitTask();
        assertEquals("Files successfully copied.", text(ShadowDialog.getLatestDialog(), R.id.lxfm_cmd_dia_done_text));
        assertEquals("A", read(new File(music, "a.txt")));
        // The copy into the card made Clip$1 and b.txt through the provider's createDocument.
        assertEquals("B", read(new File(music, "Clip$1/b.txt")));
    }

    /** Installs a documents picker app of the package given. */
    private void picker(String packageName) {
        // The activity's name is the package followed by ".picker.PickActivity", and it answers
        // ACTION_OPEN_DOCUMENT_TREE.
        ComponentName picker = new ComponentName(packageName, packageName + ".picker.PickActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT_TREE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** Proceeds in the dialog telling how to grant a card's access; the picker's request it starts, asked of the package given. */
    private static Intent grantRequest(FilerokhFolderActivityS a, String packageName) {
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertTrue(text(instructions, R.id.lxfm_saf_perm_instr).startsWith("On clicking the \"PROCEED\" button"));
        // The looper is idled after Proceed so the started request has been recorded before it is
        // read.
        button(instructions, DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        // A null packageName expects a request with no package set.
        assertEquals(packageName, request.getPackage());
        return request;
    }

    /**
     * The documents of a card, as the external storage's documents provider gives them: "CARD:" is
     * its root. A file made is written through the stream the resolver is given for it (Robolectric
     * on Java 17 can't close the provider's own file descriptors).
     */
    public static class CardProvider extends DocumentsProvider {
        /**
         * Shared with the test, which sets it before creating the provider.
         */
        static File root;

        /**
         * Takes the part of the id after the first ':' as a path below root: "CARD:Music/a.txt"
         * gives root/Music/a.txt, and "CARD:" gives root itself.
         */
        private static File file(String documentId) {
            return new File(root, documentId.substring(documentId.indexOf(':') + 1));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // Lists no roots.
            return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            // Answers any id with a one-row cursor that holds just that id.
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
            cursor.addRow(new Object[]{documentId});
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            return new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            // A prefix test, so every "CARD:" id counts as a child of "CARD:".
            return documentId.startsWith(parentDocumentId);
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
            final File file = new File(file(parentDocumentId), displayName);
            // The id is joined without a slash right after the colon: parent "CARD:" and "Music"
            // give "CARD:Music", then "CARD:Music" and "a.txt" give "CARD:Music/a.txt".
            String documentId = parentDocumentId + (parentDocumentId.endsWith(":") ? "" : "/") + displayName;
            try {
                // An entry that already exists makes mkdir or createNewFile return false, which is
                // reported as FileNotFoundException.
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile())
                    throw new FileNotFoundException(file.getPath());
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            // The stream is registered under the document's URI inside the "CARD:" tree, so the
            // resolver's output stream for that URI writes to the new file.
            Uri tree = DocumentsContract.buildTreeDocumentUri(DocumentsContract.EXTERNAL_STORAGE_PROVIDER_AUTHORITY, "CARD:");
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(
                    DocumentsContract.buildDocumentUriUsingTree(tree, documentId), new Supplier<OutputStream>() {
                        @Override
                        public OutputStream get() {
                            try {
                                return new FileOutputStream(file);
                            } catch (FileNotFoundException e) {
                                // The supplier gives null when the file can't be opened.
                                return null;
                            }
                        }
                    });
            return documentId;
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
            // Always throws, so documents are written only through the streams registered in
            // createDocument.
            throw new FileNotFoundException(documentId);
        }
    }

    private FilerokhFolderActivityS start() throws InterruptedException {
        // The screen is opened with the intent the browser's folder item uses, and waited for
        // until its first listing is shown.
        FilerokhFolderActivityS a = Robolectric.buildActivity(FilerokhFolderActivityS.class, browserIntent()).setup().get();
        await(a);
        return a;
    }

    /** Selects x.txt of the open folder, copies it, opens Dst and pastes there. */
    private static void pasteIntoDst(FilerokhFolderActivityS a) throws InterruptedException {
        row(a, 1).performLongClick();
        a.copyButton.performClick();
        row(a, 0).performClick();
        await(a);
        a.pasteButton.performClick();
        // The idle lets the copy options dialog appear before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks a box of the copy options dialog and confirms. */
    private static void choose(int box) {
        choose(ShadowDialog.getLatestDialog(), box);
    }

    private static void choose(Dialog options, int box) {
        // The box is ticked first, because confirming with no choice keeps the dialog open.
        options.findViewById(box).performClick();
        button(options, DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed choice always closes the options dialog.
        assertFalse(options.isShowing());
    }

    /** Types a name in the new folder or rename dialog and confirms; the error shown, or null when it closed. */
    private static String name(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.lxfm_cr_fol_text)).setText(name);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        // A dialog still showing means the name was refused, and the error is read from the latest
        // dialog.
        return dialog.isShowing() ? message() : null;
    }

    private static String message() {
        // Reads the standard message view of whichever dialog was shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The info dialog's rows, each as its two cells joined by "=". */
    private static String[] info() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        String[] lines = new String[rows.getCount()];
        for (int i = 0; i < lines.length; i++) {
            // Each row view is built straight from the adapter, so every row is read even when the
            // list has not been laid out.
            View row = rows.getView(i, null, dialog.getListView());
            lines[i] = text(row, R.id.lxfm_fol_act_info_que) + "=" + text(row, R.id.lxfm_fol_act_info_ans);
        }
        return lines;
    }

    /** A button of a dialog, once its show listener (which sets most buttons' jobs) ran. */
    private static Button button(Dialog dialog, int which) {
        // The idle lets the dialog's show listener run before the button is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the AndroidX and the platform AlertDialog are handled, since dialogs of both kinds
        // are passed in.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /** Runs the main looper until the operation (its own thread) closed its progress dialog. */
    private static void awaitTask() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog must be the progress dialog, or the wait would watch the wrong dialog.
        assertNotNull(progress.findViewById(R.id.lxfm_cmd_dia_progress));
        // Polls for up to 2000 × 10 ms, about 20 s, while the dialog is showing.
        for (int i = 0; i < 2000 && progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle delivers work posted as the dialog closed, such as list updates and the
        // result dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    /** Runs the main looper until the picker lists path (a background load) with these rows (a name ending in * is a start). */
    private static void awaitPicker(Dialog picker, String path, String... names) throws InterruptedException {
        // The expected text is the path followed by the bracketed row names, built the same way
        // pickerText builds the shown text.
        String expected = path + Arrays.toString(names);
        String shown = null;
        // Polls for up to 1000 × 10 ms, about 10 s.
        for (int i = 0; i < 1000 && !expected.equals(shown = pickerText(picker, names)); i++)
            Thread.sleep(10);
        assertEquals(expected, shown);
    }

    private static String pickerText(Dialog picker, String[] names) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.lxfm_sto_dia_lv);
        // A picker without an adapter yet counts as having no rows.
        String[] rows = new String[list.getAdapter() != null ? list.getAdapter().getItemCount() : 0];
        for (int i = 0; i < rows.length; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row not yet bound reads as empty.
            rows[i] = holder != null ? text(holder.itemView, R.id.lxfm_sto_lv_title) : "";
            // A shown row that starts with a pattern's text before the * is replaced by the
            // pattern, so "Internal (Free *" matches whatever free space follows.
            if (i < names.length && names[i].endsWith("*") && rows[i].startsWith(names[i].replace("*", "")))
                rows[i] = names[i];
        }
        return text(picker, R.id.lxfm_sto_dia_ptext) + Arrays.toString(rows);
    }

    /** Opens the picker's folder whose row starts with name: the first tap picks it, the second opens it. */
    private static void open(Dialog picker, String name) throws InterruptedException {
        String path = text(picker, R.id.lxfm_sto_dia_ptext);
        int position = 0;
        // The search for the row runs until a title starts with the name.
        while (!text(row(picker, position), R.id.lxfm_sto_lv_title).startsWith(name))
            position++;
        row(picker, position).performClick();
        row(picker, position).performClick();
        // After the two taps, the loop polls up to about 10 s for the path text to change to the
        // opened folder.
        for (int i = 0; i < 1000 && path.equals(text(picker, R.id.lxfm_sto_dia_ptext)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private File folder(String name) {
        File dir = new File(save, name);
        dir.mkdirs();
        // Each entry gets a time one minute older than the last, which gives the newest-first
        // order the tests expect.
        dir.setLastModified(time -= 60000);
        return dir;
    }

    private File write(String name, String text) throws IOException {
        File file = new File(save, name);
        // The parent's time is kept and restored after the write, so adding a file never moves its
        // folder in the list.
        long folderTime = file.getParentFile().lastModified();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(time -= 60000);
        file.getParentFile().setLastModified(folderTime);
        return file;
    }

    private static String read(File file) throws IOException {
        // Files are written and read as UTF-8 so the contents compare as strings.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void assertPicked(Dialog picker, int position) {
        // A picked row shows the select color on its background view.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.lxfm_rv_select),
                ((ColorDrawable) row(picker, position).findViewById(R.id.lxfm_sto_dia_lv_bg).getBackground()).getColor());
    }

    private static void assertVisible(ActionMode mode, boolean rename, boolean info, boolean share) {
        // The three flags give the expected visibility of rename, info and share in the action
        // mode's menu.
        assertEquals(rename, mode.getMenu().findItem(R.id.lxfm_fol_act_ctx_rename).isVisible());
        assertEquals(info, mode.getMenu().findItem(R.id.lxfm_fol_act_info_menu).isVisible());
        assertEquals(share, mode.getMenu().findItem(R.id.lxfm_fol_act_share_menu).isVisible());
    }

    private static View row(FilerokhFolderActivityS a, int position) {
        // The idle lets the adapter bind its rows before a holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return a.fileList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(Dialog picker, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) picker.findViewById(R.id.lxfm_sto_dia_lv)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertRows(FilerokhFolderActivityS a, String... names) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter<?> adapter = a.fileList.getAdapter();
        // The count is checked first, so a missing or extra row fails before any title is
        // compared.
        assertEquals(names.length, adapter.getItemCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], text(row(a, i), R.id.lxfm_fol_act_title));
    }
}
