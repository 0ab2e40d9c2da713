/*
 * Mutable tally of file and folder counts, total and processed sizes, and progress for a scan,
 * plus three option flags fixed at construction.
 */
package app.filebrowser;

import java.io.File;

public class FileStats {
    public File file;
    public int fileCount, folderCount, filesDone;
    public boolean readable, countSizes, skipHidden;
    public long totalSize, bytesDone, lastModified = 0L;

    /**
     * Every counter starts at zero, and file is left null.
     */
    public FileStats(boolean skipHidden, boolean readable, boolean countSizes) {
        this.fileCount = 0;
        this.folderCount = 0;
        this.filesDone = 0;
        this.totalSize = 0;
        this.bytesDone = 0;
        this.skipHidden = skipHidden;
        this.readable = readable;
        this.countSizes = countSizes;
    }
    
}
