/*
 * Produces the bitmap Glide shows for a FileItem. For audio and video it first tries a cached
 * thumbnail from ThumbnailStorage, and otherwise reads a frame or embedded artwork with
 * MediaMetadataRetriever. As a side effect, their duration text is put in the shared
 * savedDurations map and appended to dur_tmp.txt. APK files get their application icon, and other
 * types get null. The two branches of loadData differ only in where the file and the keys come
 * from.
 */
package app.filebrowser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import app.ads.FileUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;

public class ThumbnailFetcher implements DataFetcher<Bitmap> {

    /**
     * The item being drawn; whether its file field is set decides which branch of loadData runs.
     */
    public FileItem model;

    public Context context;

    public ThumbnailFetcher(Context context, FileItem model) {

        this.model = model;
        this.context = context;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super Bitmap> callback) {

        // Items with a file use a key built from name and length. Otherwise dirFile is read, and
        // displayName keys both the cache and savedDurations.
        if (model.file != null) {

            File file = model.file;

            Bitmap bm = null;

            // The MIME type is derived from the file name alone, not from the contents.
            String mime = FileUtils.getMimeType(file.getName());

            if (mime.startsWith("audio") || mime.startsWith("video")) {

                // Because the key includes the length, a file with the same name but a different
                // size is looked up separately.
                bm = ThumbnailStorage.loadThumbnail(context, FileUtils.getFileKey(file.getName(), file.length()));

                // The retriever runs only when the cache has no thumbnail.
                if (bm == null) {

                    MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();

                    try {

                        // A file the retriever cannot open makes it release at once and become
                        // null, so the steps below are skipped and null is delivered.
                        metaRetriver.setDataSource(file.getAbsolutePath());
                    } catch (RuntimeException e) {

                        FileUtils.release(metaRetriver);
                        metaRetriver = null;

                        e.printStackTrace();
                    }

                    if (metaRetriver != null) {

                        // -1 stands for an unknown duration and is kept when the tag is absent or
                        // not a number.
                        long durLong = -1;

                        try {

                            String durStr = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                            if (durStr != null) {

                                durLong = Long.parseLong(durStr.trim());
                            }
                        } catch (NumberFormatException e) {

                            e.printStackTrace();
                        }

                        if (mime.startsWith("video")) {

                            if (durLong != -1) {

                                // The frame is taken near the time getFrameTime derives from the
                                // duration. The result, times 1000, goes to getFrameAtTime, which
                                // reads microseconds, and OPTION_CLOSEST asks for that exact frame
                                // rather than a nearby key frame.
                                int time = Math.round(FileUtils.getFrameTime(durLong) * 1000);

                                bm = metaRetriver.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);

                            } else {

                                // Without a duration, the retriever picks a representative frame
                                // itself.
                                bm = metaRetriver.getFrameAtTime();
                            }

                        } else {

                            byte[] data = metaRetriver.getEmbeddedPicture();

                            // Artwork of zero or one byte is ignored, and a failed decode still
                            // leaves null.
                            if (data != null && data.length > 1) {

                                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                            }
                        }

                        // Durations are recorded even when no picture was found, and only once per
                        // key.
                        if (durLong != -1)
                        {

                            String filePath = FileUtils.getFileKey(file.getName(), file.length());

                            if (!FilerokhFolderActivityS.savedDurations.containsKey(filePath)) {

                                String dur = FileUtils.formatDuration(durLong);

                                // a trailing space marks audio files without embedded artwork
                                if (bm == null && mime.startsWith("audio"))
                                    dur = dur + " ";

                                FilerokhFolderActivityS.savedDurations.put(filePath, dur);

                                // Appends a line such as "key=duration" to dur_tmp.txt, matching
                                // what was just put in savedDurations.
                                FileUtils.appendToFile(context, "dur_tmp.txt", filePath + "=" + dur + '\n', null);
                            }
                        }

                        // Here the retriever is released on the path where it opened the file; the
                        // failed-open path released it above.
                        FileUtils.release(metaRetriver);
                    }
                }

            } else if (FileUtils.endsWith(file.getName(), ".apk", true)) {

                PackageManager pm = context.getPackageManager();

                try {

                    // getPackageArchiveInfo reads the APK without installing it. A null result
                    // throws at the next line and is caught, leaving no icon.
                    PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);

                    // Pointing both source paths at the archive lets the package manager load the
                    // icon from it.
                    info.applicationInfo.sourceDir = file.getAbsolutePath();
                    info.applicationInfo.publicSourceDir = file.getAbsolutePath();

                    Drawable d = pm.getApplicationIcon(info.applicationInfo);

                    // Only a BitmapDrawable can be turned into a Bitmap here; any other drawable
                    // throws a ClassCastException that the catch absorbs.
                    if (d != null)
                        bm = ((BitmapDrawable) d).getBitmap();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // The result goes to Glide here, null when nothing was produced.
            callback.onDataReady(bm);
        } else {

            // In this branch the MIME type comes from model.path, while the APK check below looks
            // at dirFile's name.
            File file = model.dirFile;

            Bitmap bm = null;

            String mime = FileUtils.getMimeType(model.path);

            if (mime.startsWith("audio") || mime.startsWith("video")) {

                bm = ThumbnailStorage.loadThumbnail(context, model.displayName);

                if (bm == null) {

                    MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();

                    try {

                        metaRetriver.setDataSource(file.getAbsolutePath());
                    } catch (RuntimeException e) {

                        FileUtils.release(metaRetriver);
                        metaRetriver = null;

                        e.printStackTrace();
                    }

                    if (metaRetriver != null) {

                        long durLong = -1;

                        try {

                            String durStr = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                            if (durStr != null) {

                                durLong = Long.parseLong(durStr.trim());
                            }
                        } catch (NumberFormatException e) {

                            e.printStackTrace();
                        }

                        // Holds the formatted duration text, or null when the duration is unknown.
                        String filePath = null;

                        if (durLong != -1)
                            filePath = FileUtils.formatDuration(durLong);

                        if (mime.startsWith("video")) {

                            if (durLong != -1) {

                                int time = Math.round(FileUtils.getFrameTime(durLong) * 1000);

                                bm = metaRetriver.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);

                            } else {

                                bm = metaRetriver.getFrameAtTime();
                            }

                        } else {

                            byte[] data = metaRetriver.getEmbeddedPicture();

                            if (data != null && data.length > 1)
                                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }

                        // The retriever is released before the duration is stored, because the
                        // rest uses only text already extracted.
                        FileUtils.release(metaRetriver);

                        if (filePath != null) {

                            // The same displayName key is used for the map and the dur_tmp.txt
                            // line, so both stay in step; an entry already present is left
                            // unchanged.
                            if (!FilerokhFolderActivityS.savedDurations.containsKey(model.displayName)) {

                                // a trailing space marks audio files without embedded artwork
                                if (bm == null && mime.startsWith("audio"))
                                    filePath = filePath + " ";

                                FilerokhFolderActivityS.savedDurations.put(model.displayName, filePath);

                                FileUtils.appendToFile(context, "dur_tmp.txt", model.displayName + "=" + filePath + '\n', null);
                            }
                        }
                    }
                }

            } else if (FileUtils.endsWith(model.dirFile.getName(), ".apk", true)) {

                PackageManager pm = context.getPackageManager();

                try {

                    PackageInfo info = pm.getPackageArchiveInfo(model.dirFile.getAbsolutePath(), 0);

                    info.applicationInfo.sourceDir = model.dirFile.getAbsolutePath();
                    info.applicationInfo.publicSourceDir = model.dirFile.getAbsolutePath();

                    Drawable d = pm.getApplicationIcon(info.applicationInfo);

                    if (d != null)
                        bm = ((BitmapDrawable) d).getBitmap();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // As in the first branch, null is delivered for other types or when extraction found
            // nothing.
            callback.onDataReady(bm);
        }
    }

    @Override
    public void cleanup() {

    }

    /**
     * Has no effect; the work finishes synchronously inside loadData().
     */
    @Override
    public void cancel() {

    }

    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @Override
    public DataSource getDataSource() {
        // Glide is told the data comes from the device rather than from a remote source.
        return DataSource.LOCAL;
    }
}
