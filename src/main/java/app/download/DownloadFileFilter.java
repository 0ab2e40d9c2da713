/*
 * Filters a directory listing down to names ending in ".fxdl". The ChunkDownloader passed to the
 * constructor is ignored.
 */
package app.download;

import java.io.File;
import java.io.FilenameFilter;

public class DownloadFileFilter implements FilenameFilter {
    public DownloadFileFilter(ChunkDownloader scanner) {}

    @Override
    public boolean accept(File dir, String name) {
        boolean result;

        if (!name.endsWith(".fxdl")) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
