/*
 * Glide listener for one row's thumbnail. A loaded picture is saved by a background
 * ThumbnailSaveTask, a missing one marks audio items as having no thumbnail, and either way
 * FileUtils.onThumbnailReady updates the row. Its boolean goes back to Glide, where true means the
 * result was handled and the target is not updated.
 */
package app.filebrowser;

import android.graphics.drawable.Drawable;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ThumbnailListener implements RequestListener<Drawable> {
    public final FileListAdapter owner;
    public final FileListAdapter.FileViewHolder holder;
    public final FileItem item;

    public ThumbnailListener(FileListAdapter owner, FileListAdapter.FileViewHolder holder, FileItem item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    /**
     * Glide reports a fetch that found no picture (ThumbnailFetcher's null) as a failure, so a
     * failure takes the no-picture path of onResourceReady.
     */
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return onResourceReady(null, model, target, DataSource.LOCAL, isFirstResource);
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                     DataSource dataSource, boolean isFirstResource) {
        // The cast item hides the field only inside this block; the final call below uses the
        // field item's badgeRes.
        if (model instanceof FileItem) {
            FileItem item = (FileItem) model;
            if (resource != null) {
                FilerokhFolderActivityS activity = owner.activity;
                new ThumbnailSaveTask(item, activity, resource).execute(new Void[0]);
            } else {
                // audio file without a loaded thumbnail
                if (FileUtils.getMimeType(item.path).startsWith("audio")) {
                    item.showsThumbnail = false;
                }
            }
        }

        return FileUtils.onThumbnailReady(owner, holder, resource, model, item.badgeRes);
    }
}
