/*
 * Shows one directory in a RecyclerView as a list or a grid, loads its contents off the main
 * thread, and lets the user go up, select, copy or cut and then paste, sort, search and create
 * folders. The current folder is kept as the tag of the path scroll view, and most actions read it
 * through getCurrentPath and refuse to run while the special rootPath listing is shown. Static
 * fields hold preferences and pixel sizes for every instance in the process; -1 means not read
 * yet, and onCreate fills them in. Ad banners are built in onCreate and paused, resumed and
 * destroyed with the activity. A non-null initData, set before onCreate runs, supplies preloaded
 * files and hides controls.
 */
package com.elbedex.facebook.rokhfile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.ads.ApAdManager;
import app.ads.AppState;
import app.ads.FileUtils;
import app.filebrowser.FastScrollController;
import app.filebrowser.FileActions;
import app.filebrowser.FileListAdapter;
import app.filebrowser.FolderLoadTask;
import app.filebrowser.MissingFilesTask;
import app.filebrowser.SafUtils;
import app.filebrowser.SortMenuListener;
import app.filebrowser.StorageDialog;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.ap.Ap360Banner;
import com.ap.ApBanner;
import com.elbedex.facebook.R;
import com.google.android.gms.ads.AdView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FilerokhFolderActivityS extends AppCompatActivity{
    /**
     * Optional startup options; when null every feature uses its default. In onResume a non-null
     * value also stops the forced reload that a change to the hidden-files setting would otherwise
     * cause.
     */
    public FilerokhFolderActivityS.InitialState initData;
    /**
     * Keyed by a Math.random() token. The search menu item puts its result list here and sends
     * only the token as the "array_db_token" extra, so the list itself never goes into the Intent.
     */
    public static HashMap<Double, Object> tokenMap = new HashMap<>();
    public static HashMap<String, String> savedDurations = new HashMap<>();
    // duration files already read into savedDurations in this process
    public static boolean durationsLoaded;
    public static int state;
    public static boolean needsRefresh;
    /**
     * Read from "show_hidden_key" in onCreate and defaulted to 0. Because it is static, a change
     * made while this screen is paused is seen in onResume by comparing it with lastShowHidden.
     */
    public static int showHiddenSetting = -1;
    /**
     * Copied from fileOrder in onCreate. The sort popup checks item 1 for value 1, item 2 for
     * value 2, and item 0 for any other value.
     */
    public int sortOrder = -1;
    /**
     * This instance's copy of showHiddenSetting at creation or at the last onResume, used to
     * notice a change.
     */
    public int lastShowHidden = 0;
    /**
     * Persisted under "rv_layout" with a default of 1, and overwritten whenever the user toggles
     * between list and grid.
     */
    public static int rvLayoutSetting = -1;
    // 1-list,2-grid
    public int layoutMode = -1;
    // 1-list,2-grid
    public boolean destroyed;
    /**
     * Loaded from "file_order_key", with 0 used when nothing is stored.
     */
    public static int fileOrder = -1;
    /**
     * Loaded from "copy_move", with 10 used when nothing is stored.
     */
    public static int copyMoveMode = -1;
    /**
     * Loaded from "copy_move_ask", defaulting to 1, and passed to FileActions.startCopyMove on
     * every paste.
     */
    public static int copyMoveAsk = -1;
    /**
     * Loaded from "sp_media_auto", defaulting to 1.
     */
    public static int spMediaAuto = -1;
    /**
     * From the "dir_path" extra. It is the first folder loaded when there is no saved state, and
     * the target of storage_home.
     */
    public String initialPath;
    public String searchData;
    /**
     * Folder chosen in the search screen. onResume opens it once and then clears it.
     */
    public String pendingPath;
    /**
     * While true, onResume returns before any reload, so neither the hidden-files reload nor the
     * missing-files check runs.
     */
    public boolean pendingReload;
    public boolean fastScrollEnabled = true;
    /**
     * Null when fast scrolling is off. It is reset on every list/grid switch and every
     * configuration change, because the scroll geometry changes.
     */
    public FastScrollController fastScroller;

    /**
     * Captured in onCreateOptionsMenu so the list and grid handlers can show the opposite item. It
     * is null until the menu has been built.
     */
    public Menu optionsMenu;
    public CoordinatorLayout mainLayout;
    public ProgressBar loadProgress;
    public HorizontalScrollView pathView;
    public TextView warningText;
    /**
     * Looked up only when the "intent_label_info" extra is true, so it stays null otherwise.
     */
    public TextView infoText;
    public LinearLayout copyPanel;
    public RecyclerView fileList;
    public LinearLayout copyButton;
    public LinearLayout cutButton;
    public LinearLayout selectAllButton;
    public LinearLayout newFolderButton;
    public LinearLayout pasteButton;
    public LinearLayout cancelButton;
    public com.google.android.gms.ads.AdView adView;
    public ApBanner apBanner;
    public Ap360Banner banner360;
    /**
     * Process-wide flag, so that Glide's memory category is set only by the first instance
     * created.
     */
    public static boolean adsInitialized;

    /**
     * -1 means a copy is pending or nothing is held. Otherwise it is the adapter's reloadCount at
     * the moment of a cut, which marks the clipboard as a move. Cancel compares it with
     * reloadCount again to learn whether the listing was reloaded in between.
     */
    public int clipboardIndex = -1;
    public FileListAdapter listAdapter;

    /**
     * Written by updateScrollStep from screen density and layout mode.
     */
    public static int scrollStep = 0;

    /**
     * Path of the special top-level listing. Sort, grid, list, search, select-all, new-folder and
     * every copy-panel button refuse to act while it is shown.
     */
    public static String rootPath;
    public static String sdcardPath = "/sdcard";
    /**
     * Two slots. onBackPressed sends the user to rootPath instead of to a parent folder that
     * equals either entry.
     */
    public static String[] hiddenDirs = new String[2];

    /**
     * Pixel sizes read from dimension resources by the first instance; -1 means not read yet.
     */
    public static int gridWidth = -1;
    public static int itemMargin = -1;
    public static int cellWidth = -1;
    public static int cellHeight = -1;

    /**
     * Click handler for the copy panel, and a no-op on the root listing. Copy or cut stores the
     * selection in listAdapter.allItems and switches the panel to paste mode. Paste starts the
     * transfer into the current folder, and cancel drops the clipboard. Paste and cancel both hide
     * the panel afterwards.
     */
    public void cp_click(View view) {
        String masterInputCache;
        // The path is taken once, so every branch works on the folder shown at the moment of the
        // click.
        if ((masterInputCache = this.getCurrentPath()).equals(rootPath)) {
            return;
        }
        Uri safUri = null;
        switch (view.getId()) {
            case R.id.lxfm_cp_select_all:
                FileActions.selectAllItems(this.listAdapter);
                break;
            case R.id.lxfm_cp_new_folder:
                StorageDialog.showCreateFolderDialog(this, null, masterInputCache, null);
                break;
            case R.id.lxfm_cp_copy:
            case R.id.lxfm_cp_cut:
                // A cut deletes from the source, so write access is needed. If the folder is not
                // directly writable and, on API 21 or higher, no SAF URI exists for it, the click
                // does nothing. Below API 21 the check always passes.
                if (view.getId() == R.id.lxfm_cp_cut) {
                    if (!SafUtils.isWritable(masterInputCache) &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                            SafUtils.getSafUri(this, masterInputCache, false,
                                    false) == null) {
                        break;
                    }
                    // Recording the current reloadCount both marks this as a cut and lets cancel
                    // tell whether the listing is still the same.
                    this.clipboardIndex = this.listAdapter.reloadCount;
                }
                this.cutButton.setVisibility(View.GONE);
                this.selectAllButton.setVisibility(View.GONE);
                this.copyButton.setVisibility(View.GONE);
                this.pasteButton.setVisibility(View.VISIBLE);
                this.newFolderButton.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.VISIBLE);
                // The selection is taken before the action mode ends, because finishing the mode
                // below may clear it.
                this.listAdapter.allItems = FileUtils.getSelectedFiles(this.listAdapter,
                        null, -1);
                // Only a cut hides the chosen items from the list at once. The scroll state is
                // saved before removal and, if the folder is left empty, stored in scrollStates
                // under the current path.
                if (this.clipboardIndex != -1) {
                    Parcelable itemModels =
                            this.fileList.getLayoutManager().onSaveInstanceState();
                    FileUtils.removeItems(this.listAdapter,
                            this.listAdapter.allItems);
                    FileActions.showSelectedCount(this.listAdapter);
                    if (this.listAdapter.itemCount == 0) {
                        this.listAdapter.scrollStates.put(this.getCurrentPath(),
                                itemModels);
                    }
                }
                if (this.listAdapter.actionMode != null) {
                    this.listAdapter.actionMode.finish();
                }
                break;
            case R.id.lxfm_cp_cancel:
            case R.id.lxfm_cp_paste:
                // Same writability check as for cut, but the URI is kept here so the copy or move
                // can write through SAF.
                if (view.getId() == R.id.lxfm_cp_paste) {
                    if (!SafUtils.isWritable(masterInputCache) &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                            (safUri =
                                    SafUtils.getSafUri(this, masterInputCache, false,
                                            false)) == null) {
                        break;
                    }
                    // "cp_move" when clipboardIndex marks a cut, otherwise "cp_copy".
                    FileActions.startCopyMove(new File(masterInputCache),
                            this.listAdapter,
                            this.clipboardIndex != -1 ? "cp_move" :
                                    "cp_copy",
                            FilerokhFolderActivityS.copyMoveAsk, safUri);
                } else {
                    // Items hidden by a cut come back only if the listing has not been reloaded
                    // since the cut. For a copy, nothing was removed in the first place.
                    if (this.clipboardIndex == this.listAdapter.reloadCount) {
                        FileUtils.restoreItems(this.listAdapter,
                                this.listAdapter.allItems);
                        FileActions.showSelectedCount(this.listAdapter);
                    }
                    this.listAdapter.allItems = null;
                }
                // Reached by paste and by cancel. A paste that stopped at the SAF check above
                // leaves the panel in paste mode.
                this.hideCopyPanel();
        }
    }

    @Override
    public void onBackPressed() {
        boolean didBack = false;
        String path = getCurrentPath();
        // Back moves up one folder. At the root listing, with no current path, or with no parent,
        // it falls through to super.onBackPressed() instead.
        if (path != null && !path.equals(rootPath)) {
            String[] hiddenDirs;
            // Example: from "/a/b" the parent is "/a". If "/a" equals an entry of hiddenDirs, the
            // root listing opens instead.
            String inputCache = new File(path).getParent();
            if (inputCache != null) {
                hiddenDirs = FilerokhFolderActivityS.hiddenDirs;
                for (String dir : hiddenDirs) {
                    if (inputCache.equals(dir)) {
                        inputCache =
                                rootPath;
                        break;
                    }
                }
                // The first path is the folder to open and the second is the folder being left.
                FileUtils.openFolder(this.listAdapter, inputCache, path,
                        false, null);
                didBack = true;
            }
        }
        if (!didBack) {
            super.onBackPressed();
        }
    }

    /**
     * Order matters. The layout is inflated before any findViewById, the preferences are read
     * before the layout manager is chosen, and the folder load starts last, after every view it
     * fills exists. skipLoad returns before that load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String startPath;
        super.onCreate(savedInstanceState);

        if (!FilerokhFolderActivityS.adsInitialized) {
            FilerokhFolderActivityS.adsInitialized = true;
            Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
        }
        // Runs before the FileUtils.intPref calls further down.
        FileUtils.init(this);
        Intent intent = this.getIntent();
        this.initialPath = intent.getStringExtra("dir_path");
        this.setContentView(R.layout.filerokh_activity_s);
        // Each ad manager is optional. A banner goes into ads_container only when its factory
        // returns a view.
        AdManager adMobManager = AppState.adMobManager;
        if (adMobManager != null) {
            this.adView = AdManager.createBannerView(this, "smart", adMobManager);
            if (this.adView != null) {
                AdManager.loadBannerInto(this, (RelativeLayout) findViewById(R.id.ads_container), "smart", this.adView);
            }
            adMobManager.showAd(this);
        }
        ApAdManager apAdManager = AppState.apAdManager;
        if (apAdManager != null) {
            this.apBanner = ApAdManager.createBanner(this);
            if (this.apBanner != null) {
                ApAdManager.attachBanner((RelativeLayout) findViewById(R.id.ads_container), this.apBanner, "banner_normal");
            }
            if (apAdManager.banner360Enabled) {
                this.banner360 = ApAdManager.createBanner360(this);
            }
            apAdManager.showAd(this);
        }
        if (intent.getBooleanExtra("intent_label_info", false)) {
            this.infoText = (TextView) this.findViewById(R.id.lxfm_act_info);
        }
        this.warningText = (TextView) this.findViewById(R.id.lxfm_fol_act_warning);
        // Example: the first instance reads all four dimensions, and later instances find them no
        // longer -1 and skip the resource lookups.
        if (FilerokhFolderActivityS.itemMargin == -1) {
            FilerokhFolderActivityS.itemMargin =
                    this.getResources().getDimensionPixelSize(R.dimen.lxfm_margin); }
        if (FilerokhFolderActivityS.gridWidth == -1) {
            FilerokhFolderActivityS.gridWidth =
                    this.getResources().getDimensionPixelSize(R.dimen.lxfm_rv_grid_width);
        }
        if (FilerokhFolderActivityS.cellWidth == -1) {
            FilerokhFolderActivityS.cellWidth =
                    this.getResources().getDimensionPixelSize(R.dimen.lxfm_rv_cwidth); }
        if (FilerokhFolderActivityS.cellHeight == -1) {
            FilerokhFolderActivityS.cellHeight =
                    this.getResources().getDimensionPixelSize(R.dimen.lxfm_rv_cheight);
        }
        this.mainLayout =
                (CoordinatorLayout) this.findViewById(R.id.lxfm_fol_act_main_layout);
        this.loadProgress =
                (ProgressBar) this.findViewById(R.id.lxfm_fol_act_load);
        this.pathView =
                (HorizontalScrollView) this.findViewById(R.id.lxfm_fol_act_sto_sv);
        this.fileList =
                (RecyclerView) this.findViewById(R.id.lxfm_folder_activity_rv);
        this.copyPanel =
                (LinearLayout) this.findViewById(R.id.lxfm_cp_cont);
        this.copyButton =
                (LinearLayout) this.findViewById(R.id.lxfm_cp_copy);
        this.cutButton =
                (LinearLayout) this.findViewById(R.id.lxfm_cp_cut);
        this.selectAllButton =
                (LinearLayout) this.findViewById(R.id.lxfm_cp_select_all);
        this.pasteButton =
                (LinearLayout) this.findViewById(R.id.lxfm_cp_paste);
        this.newFolderButton =
                (LinearLayout) this.findViewById(R.id.lxfm_cp_new_folder);
        this.cancelButton =
                (LinearLayout) this.findViewById(R.id.lxfm_cp_cancel);
        ImageButton homeButton =
                (ImageButton) this.findViewById(R.id.lxfm_fol_act_home_btn);
        if (this.initData != null) {
            // With the home button gone, the next icon gets the standard margin on its left so it
            // does not touch the edge.
            if (this.initData.hideHomeButton) {
                homeButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        ((ImageView) findViewById(R.id.lxfm_fol_act_action_this)).getLayoutParams();
                params.leftMargin = FilerokhFolderActivityS.itemMargin;
            }
        }
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.lxfm_folder_activity_toolbar));
        ActionBar supportBar = this.getSupportActionBar();
        // The toolbar set just above makes getSupportActionBar non-null here.
        supportBar.setTitle("Files");
        supportBar.setDisplayHomeAsUpEnabled(true);
        if (this.fastScrollEnabled) {
            final LinearLayout wholeScroller = (LinearLayout) this.findViewById(R.id.lxfm_fol_act_rv_scroller);
            this.fastScroller = new FastScrollController(this.fileList, wholeScroller);
            wholeScroller.setOnTouchListener(fastScroller);
        }
        // Each setting follows the same steps: read only while the static is still -1, then use a
        // fixed default if the stored read also gives -1. On a first run with nothing stored this
        // gives fileOrder 0, copyMoveMode 10, copyMoveAsk 1, spMediaAuto 1, showHidden 0 and
        // layout 1.
        if (FilerokhFolderActivityS.fileOrder == -1) {
            FilerokhFolderActivityS.fileOrder = FileUtils.intPref(this,
                    "file_order_key", -1);
            if (FilerokhFolderActivityS.fileOrder == -1) {
                FilerokhFolderActivityS.fileOrder = 0;
            }
        }
        this.sortOrder = FilerokhFolderActivityS.fileOrder;
        if (FilerokhFolderActivityS.copyMoveMode == -1) {
            FilerokhFolderActivityS.copyMoveMode =
                    FileUtils.intPref(this, "copy_move", -1);
            if (FilerokhFolderActivityS.copyMoveMode == -1) {
                FilerokhFolderActivityS.copyMoveMode = 10;
            }
        }
        if (FilerokhFolderActivityS.copyMoveAsk == -1) {
            FilerokhFolderActivityS.copyMoveAsk =
                    FileUtils.intPref(this, "copy_move_ask", -1);
            if (FilerokhFolderActivityS.copyMoveAsk == -1) {
                FilerokhFolderActivityS.copyMoveAsk = 1;
            }
        }
        if (FilerokhFolderActivityS.spMediaAuto == -1) {
            FilerokhFolderActivityS.spMediaAuto = FileUtils.intPref(this,
                    "sp_media_auto", -1);
            if (FilerokhFolderActivityS.spMediaAuto == -1) {
                FilerokhFolderActivityS.spMediaAuto = 1;
            }
        }
        if (FilerokhFolderActivityS.showHiddenSetting == -1) {
            FilerokhFolderActivityS.showHiddenSetting =
                    FileUtils.intPref(this, "show_hidden_key", -1);
            if (FilerokhFolderActivityS.showHiddenSetting == -1) {
                FilerokhFolderActivityS.showHiddenSetting = 0;
            }
        }
        this.lastShowHidden =
                FilerokhFolderActivityS.showHiddenSetting;
        if (FilerokhFolderActivityS.rvLayoutSetting == -1) {
            FilerokhFolderActivityS.rvLayoutSetting =
                    FileUtils.intPref(this, "rv_layout", -1);
            if (FilerokhFolderActivityS.rvLayoutSetting == -1) {
                FilerokhFolderActivityS.rvLayoutSetting = 1;    // 1-list,2-grid
            }
        }
        this.layoutMode =
                FilerokhFolderActivityS.rvLayoutSetting;
        if (this instanceof FilerokhFolderActivitySearchS) {
            this.layoutMode = 1;
        }
        // Needs layoutMode, because the step factor depends on it.
        this.updateScrollStep();
        // Grid column count comes from FileActions.calculateColumns for the cached gridWidth.
        RecyclerView.LayoutManager layoutManager = this.layoutMode == 1 ?
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false) :
                new GridLayoutManager(this,
                        FileActions.calculateColumns(this, FilerokhFolderActivityS.gridWidth));
        this.fileList.setLayoutManager(layoutManager);

        // After recreation, the saved folder replaces the one from the Intent.
        startPath = this.initialPath;
        if (savedInstanceState != null) {
            String p = savedInstanceState.getString("saved_instance_path");
            if (p != null) startPath = p;
        }
        ArrayList<File> initialFiles = null;
        if (this.initData != null) {
            initialFiles = this.initData.initialFiles;
            // With skipLoad set, no FolderLoadTask starts, so the list stays as whatever
            // initData's owner supplies.
            if (this.initData.skipLoad) {
                return;
            }
        }
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        new FolderLoadTask(this, startPath, initialFiles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Most items need a current path. A null path returns false with no message, and the root
     * listing shows showNotSupported and returns false. Unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        String path = this.getCurrentPath();
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            case R.id.lxfm_fol_act_menu_sort:
                if (path == null) {
                    return false;
                }
                if (path.equals(rootPath)) {
                    FilerokhFolderActivityS.showNotSupported(this);
                    return false;
                }
                // Maps sortOrder to a popup index. For example, sortOrder 1 gives index 1, 2 gives
                // 2, and 0 or any other value gives 0. The popup is anchored to the settings
                // button.
                int inputCache = 2;
                handled = true;
                View settingsButton =
                        this.findViewById(R.id.lxfm_fol_act_menu_settings);
                PopupMenu sortMenu = new PopupMenu(this, settingsButton);
                sortMenu.getMenuInflater().inflate(R.menu.filerokh_sort_activity_s,
                        sortMenu.getMenu());
                if (this.sortOrder == 1) {
                    inputCache = 1;
                } else if (this.sortOrder != 2) {
                    inputCache = 0;
                }
                sortMenu.getMenu().getItem(inputCache).setChecked(true);
                sortMenu.setOnMenuItemClickListener(
                        new SortMenuListener(this, path));
                sortMenu.show();
                break;
            case R.id.lxfm_fol_act_menu_grid:
                if (path == null) {
                    return false;
                }
                if (path.equals(rootPath)) {
                    FilerokhFolderActivityS.showNotSupported(this);
                    return false;
                }
                handled = true;
                // The two menu items swap visibility, so only the layout not in use is offered.
                item.setVisible(false);
                this.optionsMenu.findItem(R.id.lxfm_fol_act_menu_list)
                        .setVisible(true);
                if (this.fastScroller != null) {
                    this.fastScroller.reset();
                }
                // The scroll position is saved from the old manager and restored into the new one,
                // so the user stays at the same place after the switch.
                Parcelable itemModels = this.fileList.getLayoutManager().onSaveInstanceState();
                this.layoutMode = 2;
                this.updateScrollStep();
                // Declared as LinearLayoutManager, which GridLayoutManager extends, so the list
                // branch below can reuse the variable.
                LinearLayoutManager layoutManager =
                        new GridLayoutManager(this,
                                FileActions.calculateColumns(this, FilerokhFolderActivityS.gridWidth));
                this.fileList.setLayoutManager(layoutManager);
                this.listAdapter.notifyDataSetChanged();
                layoutManager.onRestoreInstanceState(itemModels);
                FilerokhFolderActivityS.rvLayoutSetting = 2;
                // Passes 2 under the same "rv_layout" key that onCreate reads at startup.
                FileUtils.intPref(this, "rv_layout", 2);
                break;
            case R.id.lxfm_fol_act_menu_list:
                if (path == null) {
                    return false;
                }
                if (path.equals(rootPath)) {
                    FilerokhFolderActivityS.showNotSupported(this);
                    return false;
                }
                handled = true;
                item.setVisible(false);
                this.optionsMenu.findItem(R.id.lxfm_fol_act_menu_grid)
                        .setVisible(true);
                if (this.fastScroller != null) {
                    this.fastScroller.reset();
                }
                // Mirror of the grid branch, going back to a vertical list.
                itemModels = this.fileList.getLayoutManager().onSaveInstanceState();
                this.layoutMode = 1;
                this.updateScrollStep();
                layoutManager =
                        new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                this.fileList.setLayoutManager(layoutManager);
                this.listAdapter.notifyDataSetChanged();
                layoutManager.onRestoreInstanceState(itemModels);
                FilerokhFolderActivityS.rvLayoutSetting = 1;
                FileUtils.intPref(this, "rv_layout", 1);
                break;
            case R.id.lxfm_fol_act_menu_settings:
                handled = true;
                this.startActivity(new Intent(this,
                        FilerokhFolderActivitySettingsS.class));
                break;
            case R.id.lxfm_fol_act_menu_search:
                if (path == null) {
                    return false;
                }
                if (path.equals(rootPath)) {
                    FilerokhFolderActivityS.showNotSupported(this);
                    return false;
                }
                handled = true;
                Intent intent = new Intent(this,
                        FilerokhFolderActivitySearchS.class);
                intent.putExtra("dir_path", path);
                // The search screen gets the folder and a fixed "search_data" string. Earlier
                // results go only through the token map.
                intent.putExtra("search_data", "random string");
                if (this.initData != null && this.initData.searchResults != null) {
                    double token = Math.random();
                    FilerokhFolderActivityS.tokenMap.put(token, this.initData.searchResults);
                    intent.putExtra("array_db_token", token);
                }
                // Request code 10 is matched in onActivityResult to pick up the chosen folder.
                this.startActivityForResult(intent, 10);
                break;
            case R.id.lxfm_fol_act_menu_select_all:
                if (path == null) {
                    return false;
                }
                if (path.equals(rootPath)) {
                    FilerokhFolderActivityS.showNotSupported(this);
                    return false;
                }
                FileActions.selectAllItems(this.listAdapter);
                handled = true;
                break;
            case R.id.lxfm_fol_act_menu_cnew:
                if (path == null) {
                    return false;
                }
                if (path.equals(rootPath)) {
                    FilerokhFolderActivityS.showNotSupported(this);
                    return false;
                }
                // A folder that does not exist on disk gets a message, and the event still counts
                // as handled.
                if (!new File(path).exists()) {
                    FileUtils.showMessage(this, null, "You can't create folder in this directory");
                    return true;
                }
                handled = true;
                StorageDialog.showCreateFolderDialog(this, null, path, null);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * After resuming ads, one of three things reloads the folder. A change to the hidden-files
     * setting reopens the same path. Otherwise a pending folder from search opens, or else
     * MissingFilesTask runs with the progress bar shown. Root, a null path and pendingReload skip
     * all three.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
        String path = this.getCurrentPath();
        if (path == null) {
            return;
        }
        // Recomputed on every resume, since the display density may have changed while paused.
        if (this.layoutMode != -1) {
            this.updateScrollStep();
        }
        if (this.pendingReload) {
            return;
        }
        if (path.equals(rootPath)) {
            return;
        }
        boolean needForceReload = false;
        // Example: the setting goes from 0 to 1 while paused. lastShowHidden becomes 1 and the
        // current folder is reloaded, unless initData is set.
        if (this.lastShowHidden != FilerokhFolderActivityS.showHiddenSetting) {
            this.lastShowHidden = FilerokhFolderActivityS.showHiddenSetting;
            if (this.initData == null) {
                needForceReload = true;
            }
        }
        if (needForceReload) {
            FileUtils.openFolder(this.listAdapter, path, path,
                    false, null);
        } else {
            if (this.pendingPath != null) {
                // Cleared before opening, so the same search pick is not reopened on a later
                // resume.
                String inputCache = this.pendingPath;
                this.pendingPath = null;
                FileUtils.openFolder(this.listAdapter, inputCache, path,
                        false, null);
            } else {
                this.loadProgress.setVisibility(View.VISIBLE);
                new MissingFilesTask(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public static void showNotSupported(Context ctx) {
        FileUtils.showMessage(ctx, "Alert",
                "This operation is not supported on the current directory.");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Android delivers this before onResume, so the pendingPath set
        // here is opened in the onResume that follows.
        if (resultCode == -1) {
            if (requestCode == 10) {
                this.searchData = data.getStringExtra("search_data");
                this.pendingPath = data.getStringExtra("search_click");
            } else if (requestCode == 42) {
                // Request 42 carries a Storage Access Framework grant.
                SafUtils.onSafResult(this, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.fastScroller != null) {
            this.fastScroller.reset();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.filerokh_activity_s,
                menu);
        optionsMenu = menu;
        // Hides the item for the layout already shown, so the menu offers only the other layout.
        menu.findItem(layoutMode == 1 ?        // 1-list,2-grid
                R.id.lxfm_fol_act_menu_list :
                R.id.lxfm_fol_act_menu_grid)
                .setVisible(false);
        if (initData != null && initData.hideNewFolder) {
            menu.findItem(R.id.lxfm_fol_act_menu_cnew)
                    .setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (this.banner360 != null) {
            this.banner360.destroy();
        }
        if (this.apBanner != null) {
            this.apBanner.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }
    /**
     * Only a real file system path is saved. Otherwise recreation falls back to initialPath.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        String path = this.getValidPath();
        if (path != null) {
            outState.putString("saved_instance_path",
                    this.getCurrentPath());
        }
        super.onSaveInstanceState(outState);
    }

    public void hideCopyPanel() {
        this.copyPanel.setVisibility(View.GONE);
    }
    /**
     * The current folder lives in the path view's tag. This is null before the views are bound or
     * before any folder has been set.
     */
    public String getCurrentPath() {
        return pathView != null ? (String) this.pathView.getTag() :
                null;
    }
    /**
     * Returns the panel to its first step, with copy, cut and select-all shown and the paste-mode
     * buttons hidden. The panel is made visible and the clipboard and cut marker are cleared.
     */
    public void exitCopyMode() {
        this.copyButton.setVisibility(View.VISIBLE);
        this.cutButton.setVisibility(View.VISIBLE);
        this.selectAllButton.setVisibility(View.VISIBLE);
        this.pasteButton.setVisibility(View.GONE);
        this.newFolderButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.copyPanel.setVisibility(View.VISIBLE);
        this.clipboardIndex = -1;
        this.listAdapter.allItems = null;
    }
    /**
     * Opens initialPath, leaving the current folder, and does nothing before any folder is shown.
     */
    public void storage_home(View view) {
        String path = this.getCurrentPath();
        if (path != null) {
            FileUtils.openFolder(this.listAdapter, this.initialPath,
                    path, false, null);
        }
    }
    /**
     * step = factor × densityDpi × 50, where the factor is 0.7 for the list and 0.5 for any other
     * mode. Example: at 480 dpi a list gives 0.7 × 24000 = 16800 and a grid gives 12000, truncated
     * to int.
     */
    public void updateScrollStep() {
        double inputCache = this.layoutMode == 1 ?               // 1-list,2-grid
                0.7 :
                0.5;
        DisplayMetrics dm =
                this.getResources().getDisplayMetrics();
        inputCache *= (double) (dm.densityDpi * 50);
        FilerokhFolderActivityS.scrollStep = (int) (inputCache);
    }

    public void updateWarning() {
        if (!(this instanceof FilerokhFolderActivitySearchS)) {
            // When the path is not a real file path, the warning keeps whatever visibility it had
            // before.
            String csPath = this.getValidPath();
            if (csPath != null) {
                // Case-insensitive match on any path with something before
                // "/Android/data/com.elbedex.facebook". The warning is shown only for those
                // paths, and the search subclass never shows it.
                boolean visible =
                        csPath.matches("(?i).+/Android/data" +
                                "/com.elbedex.facebook.*");
                this.warningText.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
    // Only real file system paths (starting with "/") are valid
    public String getValidPath() {
        String path = this.getCurrentPath();
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        return path;
    }

    /**
     * Options filled in before onCreate. initialFiles go to the first load, searchResults go to
     * search through tokenMap, and the hide flags and skipLoad change the screen and startup.
     */
    public static class InitialState {
        public ArrayList<File> initialFiles;
        public ArrayList<File> searchResults;
        public HashMap<String, ArrayList<File>> searchCache;
        public boolean hideNewFolder;
        public boolean hideHome;
        public boolean hideHomeButton;
        public boolean skipLoad;
    }
}
