/*
 * Stores the content Uri that the media scanner reports for the scanned file on the download
 * entry. The path argument is not used.
 */
package app.download;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final DownloadInfo entry;

    public MediaScanListener(DownloadInfo entry) {
        this.entry = entry;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        entry.uri = uri;
    }
}
