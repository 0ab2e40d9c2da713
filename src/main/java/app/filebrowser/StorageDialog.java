/*
 * Folder picker dialog that serves as the copy/move target chooser, the place to create folders,
 * and the save-location chooser in settings. showDialog builds the view, hooks up the home, sort
 * and new-folder buttons and the back key, shows the dialog, then loads the listing on a
 * background LoadFilesTask. The current folder is read from the path TextView's tag through
 * getCurrentPath, and every handler in showDialog stops early when it is null; moving between
 * folders goes through FileUtils.navigate. The static helpers list readable subfolders with
 * exclusions and sorting, and open the create/rename dialog that the folder activity also uses.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;

import com.elbedex.facebook.ApprokhAppSettingsActivityS;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class StorageDialog {

    public Context context;
    public StorageAdapter fileAdapter;
    public ArrayList<File> files;
    public TextView pathView;
    public RecyclerView recyclerView;
    /**
     * Kept in a field so CreateFolderClickListener can reset it after inserting a folder.
     */
    public FastScrollController scrollTouchListener;
    /**
     * Set by the constructor for the settings screen; it changes what the back key and Confirm do.
     */
    public boolean fromSettings;
    /**
     * Shared by every picker. -1 gives no reordering in FileSortComparator, so a stable sort keeps
     * listFiles order.
     */
    public static int sortOrder = -1;

    public void showDialog(String startPath, String mode, String headText) {
        final String currentPath = startPath;
        final String actionMode = mode;
        final String headerText = headText;

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        View parentView = LayoutInflater.from(context).inflate(R.layout.filerokh_storage_dia_s, null);
        if (headerText != null)
            ((TextView) parentView.findViewById(R.id.lxfm_sto_dia_header)).setText(headerText);
        pathView = ((TextView) parentView.findViewById(R.id.lxfm_sto_dia_ptext));
        pathView.setText(currentPath);
        ImageButton newFolderBtn = parentView.findViewById(R.id.lxfm_sto_dia_nfolder);
        ImageButton reorderBtn = parentView.findViewById(R.id.lxfm_sto_dia_reorder);
        ImageButton homeBtn = parentView.findViewById(R.id.lxfm_sto_dia_home);
        recyclerView = parentView.findViewById(R.id.lxfm_sto_dia_lv);
        LinearLayout fastScroller = parentView.findViewById(R.id.lxfm_sto_dia_rv_scroller);
        this.scrollTouchListener = new FastScrollController(recyclerView, fastScroller);
        fastScroller.setOnTouchListener(scrollTouchListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With cancelable off, the back key does not close the dialog by itself; the key listener
        // below decides.
        adb.setView(parentView)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        int action = event.getAction();
                        // Only key release is acted on; returning false on press keeps a single
                        // back press from being handled twice.
                        if (action == KeyEvent.ACTION_DOWN)
                            return false;

                        boolean handled = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            String currentPath = getCurrentPath();
                            // With no path, or at the root, the key is not handled and the dialog
                            // is cancelled below.
                            if (currentPath != null && !currentPath.equals(FilerokhFolderActivityS.rootPath)) {
                                File currentFile = new File(currentPath);
                                String parentPath = currentFile.getParent();
                                if (parentPath != null) {
                                    // Go back to the root instead of a non-writable or hidden parent
                                    boolean showToast = false;
                                    // From settings, a non-writable parent sends the user to the
                                    // root instead; a parent listed in hiddenDirs does the same.
                                    if (fromSettings && !SafUtils.isWritable(parentPath))
                                        showToast = true;
                                    else {
                                        for (String dirStr : FilerokhFolderActivityS.hiddenDirs) {
                                            if (dirStr.equals(parentPath)) {
                                                showToast = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (showToast)
                                        parentPath = FilerokhFolderActivityS.rootPath;

                                    FileUtils.navigate(StorageDialog.this, parentPath, currentPath, sortOrder);
                                    handled = true;
                                }
                            }
                        }
                        // Any release not handled above cancels the dialog, including keys other
                        // than back.
                        if (!handled)
                            dialog.cancel();
                        return handled;
                    }
                })
                .setPositiveButton("Confirm", null);

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentPath = getCurrentPath();
                if (currentPath == null)
                    return;
                // Home always jumps to the root with order -1, whatever the current sort setting.
                FileUtils.navigate(StorageDialog.this, FilerokhFolderActivityS.rootPath, currentPath, -1);
            }
        });

        reorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String currentPath = getCurrentPath();
                if (currentPath == null)
                    return;

                // The root view supports neither sorting nor folder creation.
                if (currentPath.equals(FilerokhFolderActivityS.rootPath)) {
                    FilerokhFolderActivityS.showNotSupported(context);
                    return;
                }

                PopupMenu sortPopup = new PopupMenu(context, view);
                sortPopup.getMenuInflater().inflate(R.menu.filerokh_sort_storage_dia_s, sortPopup.getMenu());
                final int currentOrder = sortOrder;
                // Order 0 checks the date entry at menu index 0; any other value, including -1,
                // checks the alphabetical entry at index 1.
                int itemID = (currentOrder == 0) ? R.id.lxfm_sto_dia_sort_date : R.id.lxfm_sto_dia_sort_alpha;
                sortPopup.getMenu().getItem(itemID == R.id.lxfm_sto_dia_sort_date ? 0 : 1).setChecked(true);
                sortPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int pickedOrder;

                        switch (item.getItemId()) {
                            case R.id.lxfm_sto_dia_sort_alpha:
                                pickedOrder = 1;
                                break;

                            case R.id.lxfm_sto_dia_sort_date:
                                pickedOrder = 0;
                                break;

                            default:
                                pickedOrder = -1;
                                break;
                        }

                        if (pickedOrder == -1)
                            return true;

                        // Picking the order already in use does nothing; otherwise the shared
                        // order changes and the listing is rebuilt through FileUtils.navigate.
                        if (pickedOrder != currentOrder) {
                            sortOrder = pickedOrder;
                            FileUtils.navigate(StorageDialog.this, null, currentPath, pickedOrder);
                        }
                        return true;
                    }
                });
                sortPopup.show();
            }
        });


        newFolderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPath = getCurrentPath();
                if (currentPath == null)
                    return;
                if (currentPath.equals(FilerokhFolderActivityS.rootPath)) {
                    FilerokhFolderActivityS.showNotSupported(context);
                    return;
                }
                // A null item opens the dialog in create mode for the current folder.
                StorageDialog.showCreateFolderDialog(context, StorageDialog.this, currentPath, null);
            }
        });

        final AlertDialog dialog = adb.create();

        // The show listener is attached before show() so it runs and can replace the Confirm
        // handler.
        dialog.setOnShowListener(new PasteShowListener(StorageDialog.this, dialog, actionMode));
        dialog.show();

        // The folder listing is loaded on the thread-pool executor after the dialog is already
        // visible.
        LoadFilesTask loadTask = new LoadFilesTask(StorageDialog.this, currentPath);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getCurrentPath() {
        // Reads the path from the view's tag rather than its text; null when the tag is unset or
        // showDialog has not run.
        return pathView != null ? ((String) pathView.getTag()) : null;
    }

    /**
     * Builds one dialog for two jobs: rename when item is non-null, otherwise create a folder
     * under path. Button handling is delegated to CreateFolderShowListener.
     */
    public static void showCreateFolderDialog(Context context, StorageDialog storage, String path, FileItem item) {
        final Context context1 = context;
        final StorageDialog storage1 = storage;
        final String path1 = path;
        final FileItem item1 = item;
        final View parentView = LayoutInflater.from(context).inflate(R.layout.filerokh_create_folder_dia_s, null);
        final EditText input = ((EditText) parentView.findViewById(R.id.lxfm_cr_fol_text));
        TextView noteText = (TextView) parentView.findViewById(R.id.lxfm_cr_fol_title);
        String hintText;
        if (item1 != null) {
            String filename = item1.dirFile.getName();
            input.setText(filename);
            String extensionSplitter = ".";
            // The cursor is placed before the last dot so the extension is easy to keep. For
            // example, "report.pdf" puts it at 6, before ".pdf"; a name without a dot puts it at
            // the end.
            int cursorPos = filename.lastIndexOf(extensionSplitter);
            if (cursorPos != -1)
                input.setSelection(cursorPos);
            else
                input.setSelection(filename.length());

            noteText.setText("Rename");
            hintText = "New Name";
        } else {
            noteText.setText("Create New Folder");
            hintText = "Folder Name";
        }
        input.setHint(hintText);

        AlertDialog dialog1 = new AlertDialog.Builder(context1)
                .setView(parentView)
                .setPositiveButton("Confirm", null)
                .setNegativeButton("Cancel", null).create();
        // Tapping outside does nothing, so the dialog can only be closed through its buttons.
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setOnShowListener(new CreateFolderShowListener(context1,dialog1,input,item1,path1,storage1));

        dialog1.show();
        input.requestFocus();
        // The soft keyboard is forced open so the user can type the name right away.
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Returns the readable subdirectories of parentPath, sorted by sortingCode; the list is empty
     * when the path is missing or cannot be listed.
     */
    public static ArrayList<File> listFolders(String parentPath, ArrayList<File> excludeFolders, int sortingCode) {
        ArrayList<File> filesAndFolders = new ArrayList<File>();
        File file = new File(parentPath);
        if(file.exists()) {
            File[] filesList = file.listFiles();
            if (filesList != null) {
                int listSize = 0;
                boolean checkExclude = false;
                if (excludeFolders != null) {
                    // A non-null exclude list must hold at least one entry. Its first entry is
                    // compared with parentPath as an exact string, and if they differ no folders
                    // are excluded.
                    File rootExclude = excludeFolders.get(0);
                    if (rootExclude.getAbsolutePath().equals(parentPath)) {
                        listSize = excludeFolders.size();
                        checkExclude = true;
                    }
                }
                // Dot-prefixed folders are skipped unless the hidden-files setting equals 1.
                boolean showHiddenDirs = FilerokhFolderActivityS.showHiddenSetting == 1;
                for (File singleFile : filesList) {
                    // Unreadable entries and plain files are dropped without notice.
                    if (singleFile.canRead()) {
                        boolean isDirectory = singleFile.isDirectory();
                        if (isDirectory) {
                            if (!showHiddenDirs) {
                                if (singleFile.getName().startsWith("."))
                                    continue;
                            }
                            if (checkExclude) {
                                // The first entry is the parent itself; the rest are folders to skip
                                boolean shouldExclude = false;
                                // For example, with excludes [/a, /a/b, /a/c] and parentPath "/a",
                                // the scan starts at index 1 and skips b and c.
                                for (int k = 1; k < listSize; k++)
                                    if (excludeFolders.get(k).getAbsolutePath().equals(singleFile.getAbsolutePath())) {
                                        shouldExclude = true;
                                        break;
                                    }
                                if (shouldExclude)
                                    continue;
                            }
                            filesAndFolders.add(singleFile);
                        }
                    }
                }
                Collections.sort(filesAndFolders, new FileSortComparator(sortingCode));
            }
        }
        return filesAndFolders;
    }

    public static ArrayList<File> sortFiles(ArrayList<File> toSortList, int sortOrder1) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(toSortList, new FileSortComparator(sortOrder1));
        return toSortList;
    }

    public StorageDialog(Context context1, ArrayList<File> files1) {
        context = context1;
        files = files1;
        // Opening from the settings screen switches the picker into save-location mode.
        if (context instanceof ApprokhAppSettingsActivityS)
            fromSettings = true;
    }
}
