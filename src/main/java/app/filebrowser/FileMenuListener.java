/*
 * Popup menu handler that opens one file with a MIME type chosen from the clicked entry. It passes
 * that type, with the context, file, folder flag and anchor view given at construction, to
 * FileUtils.openFile.
 */
package app.filebrowser;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.ads.FileUtils;
import com.elbedex.facebook.R;

import java.io.File;

public final class FileMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final Context context;
    public final File file;
    public final boolean isFolder;
    public final View anchor;

    public FileMenuListener(Context context, File file, boolean isFolder, View anchor) {
        this.context = context;
        this.file = file;
        this.isFolder = isFolder;
        this.anchor = anchor;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();

        String str = "text/*";
        if (itemId != R.id.lxfm_fol_act_open_audio) {
            if (itemId != R.id.lxfm_fol_act_open_image) {
                if (itemId == R.id.lxfm_fol_act_open_video) {
                    str = "video/*";
                }
            } else {
                str = "image/*";
            }
        } else {
            str = "audio/*";
        }

        FileUtils.openFile(context, file, isFolder, anchor, str);
        // Always reports the click as handled.
        return true;
    }
}
