package app.download;

import android.net.Uri;
import android.text.Spanned;

/**
 * Values of -1 mean the value is not known yet.
 */
public class DownloadInfo {
    public String fileName;
    public String filePath;
    public boolean isCompleted;
    public boolean isPaused;
    public String downloadUrl;
    public String pageUrl;
    public String thumbnailUrl;
    public String quality;
    public String format;
    /**
     * Defaults to 1, so the download uses the single-file rename path.
     */
    public int chunkCount = 1;
    public long createdTime = -1;
    public long downloadId = -1;
    public String statusText;
    public int status = -1;
    public int progress = -1;
    public String errorText;
    public long totalSize = -1;
    public Uri uri;
    public Spanned htmlDescription;
}
