package app.filebrowser;

import android.graphics.drawable.Drawable;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import d.b.a.r.a_2;
import d.b.a.v.e_2;
import d.b.a.v.j.i;

public class ThumbnailListener implements e_2<Drawable> {
    public final FileListAdapter owner;
    public final FileListAdapter.FileViewHolder holder;
    public final FileItem item;

    public ThumbnailListener(FileListAdapter owner, FileListAdapter.FileViewHolder holder, FileItem item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean a(Drawable resource, Object model, i<Drawable> target,
                     a_2 dataSource, boolean isFirstResource) {
        if (model instanceof FileItem) {
            FileItem item = (FileItem) model;
            if (resource != null) {
                FilerokhFolderActivityS activity = owner.activity;
                new ThumbnailSaveTask(item, activity, resource).execute(new Void[0]);
            } else {
                // audio file without a loaded thumbnail
                if (FileUtils.getMimeType(item.path).startsWith("audio")) {
                    item.checked = false;
                }
            }
        }

        return FileUtils.onThumbnailReady(owner, holder, resource, model, item.tag);
    }
}
