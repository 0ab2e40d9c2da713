/*
 * Static helpers for download entries. They build the output path from the download id, form the
 * preference key for an entry's extra value, and reset an entry's stored state before it is
 * dispatched again. ffmpegArgs contains the same "<|xtra|>" marker that prepareEntry strips from
 * stored extra values.
 */
package app.download;

import android.content.Context;

import app.ads.FileUtils;

import java.io.File;
import java.util.regex.Pattern;

public class DownloadUtils {

    public static String ffmpegArgs = "-c<|xtra|>copy";

    public static int ffmpegState = -1;
    public static int ffmpegUnsupported = 0;

    public static String buildFilePath(DownloadInfo info) {
        String fileExt;
        // Only the extension of fileName is used. Example: "clip.mp4" with id 42 gives downloadDir
        // + "/42.mp4", "clip" with no dot gives "/42.mkv", and "a.tar.gz" keeps only ".gz".
        int extIndex = info.fileName.lastIndexOf(".");

        if(extIndex != -1)
            fileExt = info.fileName.substring(extIndex);
        else
            fileExt = ".mkv";

        return DownloadManager.downloadDir + File.separator + info.downloadId + fileExt;
    }

    public static String buildExtraKey(Object entryId) {
        return entryId + "extra";
    }

    /**
     * Clears canResume and sets totalSize to -1. It saves the entry when no string is stored under
     * its id, then normalizes the stored extra value. Finally it points url back to mainUrl when
     * mainUrl is set.
     */
    public static void prepareEntry(Context context, DownloadInfo entry){
        entry.canResume = false;
        entry.totalSize = -1L;
        FileUtils.longPref(context, FileUtils.prefKey(Long.valueOf(entry.downloadId)), -2930L);

        String savedState = FileUtils.stringPref(context, String.valueOf(entry.downloadId), null);

        if(savedState == null){
            // url is set to mainUrl first, so the entry handed to saveDownload carries mainUrl as
            // its url.
            if(entry.mainUrl != null)
                entry.url = entry.mainUrl;
            FileUtils.saveDownload(context, entry);
        }

        // a stored value ending in the marker is stored again without it
        String extraKey = buildExtraKey(entry.downloadId);
        String preparedExtra = FileUtils.stringPref(context, extraKey, null);
        // Example: a stored "720<|xtra|>" becomes "720"; a stored value without the marker becomes
        // null and is not written; with nothing stored, the entry's extraUrl is used.
        if(preparedExtra != null) {
            if(preparedExtra.endsWith("<|xtra|>")){
                preparedExtra = preparedExtra.replaceFirst(Pattern.quote("<|xtra|>") + "$", "");
            } else {
                preparedExtra = null;
            }
        } else
            preparedExtra = entry.extraUrl;

        if(preparedExtra != null)
            FileUtils.stringPref(context, extraKey, preparedExtra);

        if(entry.mainUrl != null)
            entry.url = entry.mainUrl;
    }
}
