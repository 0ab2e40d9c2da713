package app.filebrowser;

import android.content.Context;

import java.io.File;

public class FileModelLoader implements d.b.a.r.p.n {

    public Context context;

    public FileModelLoader(Context context) {

        this.context = context;
    }

    /**
     * It is used to return whether it will handle the data or not
     * true means it will handle
     */
    @Override
    public boolean a(Object model) {
        // Returns the item's checked flag, so unchecked items are declined.
        return ((FileItem) model).checked;
    }

    @Override
    public d.b.a.r.p.n.a_2 a(Object model, int x, int y, d.b.a.r.i options) {

        FileItem item = (FileItem) model;
        File file = item.dirFile;
        File fileFile = item.file;

        // The item's displayName goes into the first argument; the fetcher gets the whole item.
        return (new d.b.a.r.p.n.a_2<>(new d.b.a.w.b_2(item.displayName), new ThumbnailFetcher(context, item)));
    }
}
