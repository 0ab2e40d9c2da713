/*
 * Mutable record of one download's identity, URLs, paths, sizes, chunk count, progress and display
 * text, shared by the download code. Its numeric fields start at -1, except chunkCount, which
 * starts at 1.
 */
package app.download;

import android.net.Uri;
import android.text.Spanned;

public class DownloadInfo {
    public String fileName;
    public String url;
    public boolean inProgress;
    public boolean canResume;
    public String fromUrl;
    public String failReason;
    public String finalPath;
    public String extraUrl;
    public String mainUrl;
    public int chunkCount = 1;
    public long queueTime = -1;
    public long downloadId = -1;
    public String speedLabel;
    public int status = -1;
    public int progress = -1;
    public String timeLeftText;
    public long totalSize = -1;
    public Uri uri;
    public Spanned htmlDescription;
}
