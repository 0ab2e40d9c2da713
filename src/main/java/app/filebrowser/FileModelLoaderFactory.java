package app.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;

public class FileModelLoaderFactory implements d.b.a.r.p.o<FileItem, Bitmap> {

    public Context context;

    public FileModelLoaderFactory(Context context) {

        this.context = context;
    }

    @Override
    public d.b.a.r.p.n<FileItem, Bitmap> a(d.b.a.r.p.r multiFactory) {
        // Each call returns a new loader with this factory's context; multiFactory is not used.
        return new FileModelLoader(context);
    }
}
