/*
 * Handles a click on a breadcrumb segment whose tag holds the folder path, opening that folder
 * from the current path. Paths shorter than the storage root containing the current path are
 * ignored. The app's root path is always allowed to open.
 */
package app.filebrowser;

import android.view.View;
import android.widget.TextView;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public final class PathClickListener implements View.OnClickListener {

    public final FilerokhFolderActivityS activity;
    public final TextView pathView;

    public PathClickListener(FilerokhFolderActivityS activity, TextView pathView) {
        this.activity = activity;
        this.pathView = pathView;
    }

    @Override
    public void onClick(View v) {
        String rootPath;
        String tag = activity.getCurrentPath();
        String path = (String) pathView.getTag();
        if (!FilerokhFolderActivityS.rootPath.equals(path)) {
            rootPath = null;
            // Finds the first storage root that prefixes the current path; if there is none, any
            // clicked path may open.
            for (String sdcard : SafUtils.storageRoots) {
                // For example, with root /storage/emulated/0 and current path
                // /storage/emulated/0/Music, a click on /storage/emulated is shorter than the root
                // and does nothing.
                if (tag.startsWith(sdcard)) {
                    rootPath = sdcard;
                    break;
                }
            }
            // Non-root path reached. A previous path shouldn't be less than
            // SDCARD's length.
            if (rootPath == null || path.length() >= rootPath.length()) {
                // Open the clicked folder
                FileUtils.openFolder(activity.listAdapter, path, tag, false, null);
            }
        } else {
            // Return to rootpath
            FileUtils.openFolder(activity.listAdapter, path, tag, false, null);
        }
    }
}
