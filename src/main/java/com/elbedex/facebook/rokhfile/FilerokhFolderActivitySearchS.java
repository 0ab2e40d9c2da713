/*
 * Shows file search results inside the parent folder screen, and reports back to the screen that
 * launched it. onCreate sets up initData before calling super.onCreate. That data is either a
 * result list handed over through tokenMap under a numeric intent token, or an empty list. It then
 * hides the toolbar and navigation, shows the search bar wired to SearchQueryListener, and starts
 * FileListLoadTask. While the screen is open, recordRename gathers renames. finish returns either
 * the clicked query or those renames as JSON through setResult.
 */
package com.elbedex.facebook.rokhfile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;

import app.filebrowser.SearchQueryListener;
import app.filebrowser.FileListLoadTask;

import com.elbedex.facebook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FilerokhFolderActivitySearchS extends FilerokhFolderActivityS {
    public SearchView searchView;
    public String lastQuery;
    /**
     * Stays -1 when the intent carries no "array_db_token", which selects the empty-list path
     * below.
     */
    public double dbToken = -1;
    public ArrayList<File> files;
    /**
     * Stays null unless the launch intent has "search_data", and recordRename needs it non-null.
     */
    public HashMap<String, String> renamedPaths = null;
    public boolean searchEnabled;
    /**
     * When set, finish returns this query and drops any recorded renames.
     */
    public String clickedQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initData = new InitialState();
        initData.hideHome = true;
        initData.initialFiles = new ArrayList<File>();

        Intent ii = getIntent();
        // Only the presence of the extra is checked here; its content is not read.
        if(ii.getStringExtra("search_data") != null){
            renamedPaths = new HashMap<String, String>();
        }

        dbToken = ii.getDoubleExtra("array_db_token", -1);
        if(dbToken != -1) {
            // The list is taken out and its entry removed, so each token is used once and the map
            // does not keep the results.
            initData.searchResults = (ArrayList<File>) tokenMap.get(dbToken);
            tokenMap.remove(dbToken);
        } else {
            files = new ArrayList<File>();
        }

        // Everything above is set before super.onCreate, so the parent's onCreate runs with this
        // state already in place.
        fastScrollEnabled = false;

        super.onCreate(savedInstanceState);

        ImageButton eximg = findViewById(R.id.lxfm_fol_act_search_back);
        eximg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                FilerokhFolderActivitySearchS.this.finish();
            }

        });
        searchView = (SearchView)findViewById(R.id.lxfm_fol_act_search_view);
        // Focus goes straight to the search box when the screen opens.
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        fileList.setNestedScrollingEnabled(false);
        Toolbar toolbar = findViewById(R.id.lxfm_folder_activity_toolbar);
        LinearLayout nav_cont = findViewById(R.id.lxfm_fol_act_nav_cont);
        toolbar.setVisibility(View.GONE);
        nav_cont.setVisibility(View.GONE);

        RelativeLayout search_cont = findViewById(R.id.lxfm_fol_act_search_cont);
        search_cont.setVisibility(View.VISIBLE);

        FileListLoadTask asyncTask = new FileListLoadTask(initData, this);
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so it
        // does not wait behind other queued tasks.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps renamedPaths as original path to current path. Precondition: renamedPaths is non-null,
     * which needs "search_data" in the launch intent. If the old path is already a current path
     * (case-insensitive), that entry is updated instead. For example, a→b then b→c leaves {a: c},
     * not {a: b, b: c}.
     */
    public void recordRename(File oldName, File newName){
        final String oldAbsolutePath = oldName.getAbsolutePath();
        String newAbsolutePath = newName.getAbsolutePath();

        HashMap<String, String> renamedPaths = FilerokhFolderActivitySearchS.this.renamedPaths;
        String key = null;
        // Linear scan over the values, so the cost grows with the number of renames recorded.
        for(Map.Entry<String, String> entry: renamedPaths.entrySet()){
            if(entry.getValue().equalsIgnoreCase(oldAbsolutePath)){
                key = entry.getKey();
                break;
            }
        }

        if(key != null){
            renamedPaths.put(key, newAbsolutePath);
        } else {
            renamedPaths.put(oldAbsolutePath, newAbsolutePath);
        }
    }
    @Override
    public void finish(){
        // A clicked query takes priority over renames.
        if(clickedQuery != null) {
            Intent res_intent = new Intent();
            res_intent.putExtra("search_click", clickedQuery);
            setResult(RESULT_OK, res_intent);

        } else if(renamedPaths != null && renamedPaths.size() > 0){
            // Gives one JSON object of original path to current path, e.g. {"/a": "/c"}.
            JSONObject json = new JSONObject(renamedPaths);
            Intent res_intent = new Intent();
            res_intent.putExtra("search_data", json.toString());
            setResult(RESULT_OK, res_intent);
        }
        // If neither branch ran, no result is set, so the caller sees Activity.RESULT_CANCELED.
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so the result above is attached.
        this.finish();
    }
}
