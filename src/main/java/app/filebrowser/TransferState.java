/*
 * A mutable record passed between the steps of one operation, whose public fields callers read and
 * write directly.
 */
package app.filebrowser;

import java.util.HashMap;

/**
 * A plain holder of fields. Each field stays null or false until assigned.
 */
public class TransferState {
    public FileStats stats;
    public boolean aborted;
    public boolean allWritable;
    public HashMap<String, String> rootStates;
    public String sameStorage;
}
