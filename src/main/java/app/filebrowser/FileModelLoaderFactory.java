/*
 * Supplies Glide with loaders that turn FileItem models into Bitmap thumbnails. Each build call
 * returns a new FileModelLoader holding the context given here, which is passed on to the
 * thumbnail fetchers.
 */
package app.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class FileModelLoaderFactory implements ModelLoaderFactory<FileItem, Bitmap> {

    public Context context;

    public FileModelLoaderFactory(Context context) {

        this.context = context;
    }

    @Override
    public ModelLoader<FileItem, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        return new FileModelLoader(context);
    }

    @Override
    public void teardown() {
        // The loaders hold nothing to release.
    }
}
