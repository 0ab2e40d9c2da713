/*
 * Fills the inherited folder screen's InitialState before the superclass onCreate reads it, so
 * every field must be set ahead of that call. The file list comes from the static tokenMap, keyed
 * by a double token.
 */
package com.elbedex.facebook.rokhfile;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder screen over a given list of files, the ones a copy or move could not take. The list
 * is the tokenMap entry under the "array_token" extra, and "dir_path" is the screen's title,
 * shown in the path bar. A tapped folder opens in a new folder screen.
 */
public class FilerokhFolderActivity1CustActS extends FilerokhFolderActivityS {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initData = new InitialState();
        // The entry stays in tokenMap, so a screen recreated after a rotation finds its list.
        ArrayList<File> files = (ArrayList<File>) tokenMap.get(getIntent().getDoubleExtra("array_token", -1));
        if (files == null) {
            // A missing or unknown token gives an empty list rather than null.
            files = new ArrayList<File>();
        }
        initData.initialFiles = files;
        // Search on this screen looks through the same list.
        initData.searchResults = files;
        initData.hideNewFolder = true;
        initData.hideHomeButton = true;
        super.onCreate(savedInstanceState);
    }
}
