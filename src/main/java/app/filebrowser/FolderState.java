package app.filebrowser;

import java.util.HashMap;

/**
 * A plain holder of fields. Each field stays null or false until assigned.
 */
public class FolderState {
    public FileStats stats;
    public boolean active;
    public boolean checked;
    public HashMap<String, String> extras;
    public String label;
}
