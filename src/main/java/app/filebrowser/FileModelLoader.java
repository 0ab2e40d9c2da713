package app.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

public class FileModelLoader implements ModelLoader<FileItem, Bitmap> {

    public Context context;

    public FileModelLoader(Context context) {

        this.context = context;
    }

    /**
     * It is used to return whether it will handle the data or not
     * true means it will handle
     */
    @Override
    public boolean handles(FileItem model) {
        // Returns the item's checked flag, so unchecked items are declined.
        return ((FileItem) model).showsThumbnail;
    }

    @Override
    public LoadData<Bitmap> buildLoadData(FileItem model, int x, int y, Options options) {

        FileItem item = (FileItem) model;
        File file = item.dirFile;
        File fileFile = item.file;

        // The item's displayName goes into the first argument; the fetcher gets the whole item.
        return (new LoadData<>(new ObjectKey(item.displayName), new ThumbnailFetcher(context, item)));
    }
}
