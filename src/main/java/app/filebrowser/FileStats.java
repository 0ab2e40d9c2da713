package app.filebrowser;

import java.io.File;

/**
 * The constructor zeroes every counter. lastModified starts at 0 and file stays null.
 */
public class FileStats {
    public File file;
    public int fileCount, folderCount, depth;
    public boolean readable, writable, hidden;
    public long totalSize, duration, lastModified = 0L;

    public FileStats(boolean hidden, boolean readable, boolean writable) {
        this.fileCount = 0;
        this.folderCount = 0;
        this.depth = 0;
        this.totalSize = 0;
        this.duration = 0;
        this.hidden = hidden;
        this.readable = readable;
        this.writable = writable;
    }
    
}
