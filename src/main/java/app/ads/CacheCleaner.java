/*
 * Measures and empties the app's cache folders. cacheDirs lists the internal cache folder and,
 * when present, the external one. cacheSize sums them with the recursive size walk, and the Clean
 * up button wired by bindDialogButtons empties them with delete, which counts what it actually
 * removed.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;

import java.io.File;

/**
 * Free Up Space: the app's caches (its cache folder and its external cache folder, which also hold
 * Glide's thumbnails) and the "Clean up" button that empties them.
 */
public final class CacheCleaner {

    /**
     * which 1: "Clean up" empties the caches, closes the dialog and says how much it freed. Call it
     * after show(), when the dialog has its buttons.
     */
    public static void bindDialogButtons(final AlertDialog dialog, View view, int which) {
        // Any other which leaves the dialog's default buttons as they are.
        if (which != 1)
            return;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = dialog.getContext();
                long freed = 0;
                // self false empties each cache folder but keeps the folder itself.
                for (File dir : cacheDirs(context))
                    freed += delete(dir, false);
                dialog.dismiss();
                FileUtils.showMessage(context, "Free Up Space", Formatter.formatFileSize(context, freed) + " freed.");
            }
        });
    }

    public static long cacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context))
            size += size(dir);
        return size;
    }

    public static File[] cacheDirs(Context context) {
        File external = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage isn't available, so the array
        // then holds only the internal folder.
        return external == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), external};
    }

    public static long size(File file) {
        // A plain file gives its length, and a path that doesn't exist gives 0; a folder sums its
        // children.
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null on an I/O error or without access, so such a folder counts as 0
        // bytes.
        if (children != null)
            for (File child : children)
                size += size(child);
        return size;
    }

    /** Deletes what file holds (and file itself unless it is the cache folder); returns the bytes freed. */
    public static long delete(File file, boolean self) {
        long freed = 0;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                freed += delete(child, true);
        if (self) {
            // The length is read before deleting, because a deleted file reports 0. A folder
            // counts 0, since its contents were already counted on the way down.
            long length = file.isDirectory() ? 0 : file.length();
            // A failed delete adds nothing, so the result counts only removed bytes. A folder
            // whose child couldn't be deleted still holds it, and its own delete then fails too.
            if (file.delete())
                freed += length;
        }
        return freed;
    }
}
