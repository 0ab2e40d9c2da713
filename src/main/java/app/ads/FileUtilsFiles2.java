package app.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.filebrowser.FileItem;
import app.filebrowser.FileListAdapter;
import app.filebrowser.LoadFilesTask2;
import app.filebrowser.PathClickListener;
import app.filebrowser.RestoreListTask;
import app.filebrowser.SafUtils;
import app.filebrowser.ScrollDownRunnable;
import app.filebrowser.SortComparator;
import app.filebrowser.StorageDialog;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/** Part of FileUtils while the areas are written apart; merged into FileUtils afterwards. */
public class FileUtilsFiles2 {

    /**
     * Fills the file browser's shared paths: the storage roots (internal storage first, then each
     * removable volume that has an app folder), sdcardPath (internal storage, always writable), the
     * two folders right above the roots (hiddenDirs, never listed on their own) and rootPath, the
     * listing of the storage volumes.
     */
    public static void init(Context context) {
        String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
        ArrayList<String> roots = new ArrayList<>();
        roots.add(internal);
        for (File appDir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (appDir == null)
                continue;
            String dirPath = appDir.getAbsolutePath();
            int index = dirPath.indexOf("/Android/data/");
            if (index > 0 && !roots.contains(dirPath.substring(0, index)))
                roots.add(dirPath.substring(0, index));
        }
        SafUtils.storageRoots = roots.toArray(new String[0]);
        FilerokhFolderActivityS.sdcardPath = internal;
        String internalParent = new File(internal).getParent();
        FilerokhFolderActivityS.hiddenDirs[0] = internalParent != null ? internalParent : internal;
        String externalParent = roots.size() > 1 ? new File(roots.get(1)).getParent() : null;
        FilerokhFolderActivityS.hiddenDirs[1] = externalParent != null ? externalParent : "/storage";
        FilerokhFolderActivityS.rootPath = "/";
    }

    /** Fills the shared paths when no folder screen has done it yet in this process. */
    public static void ensureDefaultPath(Context context) {
        if (FilerokhFolderActivityS.rootPath == null)
            FileUtils.init(context);
    }

    /** The path whose listing shows the storage volumes. */
    public static String getDefaultRoot(Context context) {
        FileUtils.ensureDefaultPath(context);
        return FilerokhFolderActivityS.rootPath;
    }

    /** The storage volumes, internal storage first. */
    public static ArrayList<File> getStorageRoots(Context context) {
        FileUtils.ensureDefaultPath(context);
        ArrayList<File> roots = new ArrayList<>();
        for (String root : SafUtils.storageRoots)
            roots.add(new File(root));
        return roots;
    }

    /**
     * The rows of a folder: its folders first, then its files, each part in sortOrder (-1 keeps
     * the listing order). Names starting with a dot are left out unless hidden files are shown. At
     * rootPath the rows are the storage volumes.
     */
    public static ArrayList<FileItem> listFolder(Context context, String path, int sortOrder) {
        if (path == null)
            return new ArrayList<>();
        if (path.equals(FilerokhFolderActivityS.rootPath))
            return FileUtils.listItems(context, FileUtils.getStorageRoots(context), -1);
        ArrayList<File> files = new ArrayList<>();
        File[] listed = new File(path).listFiles();
        if (listed != null) {
            boolean showHidden = FilerokhFolderActivityS.showHiddenSetting == 1;
            for (File file : listed) {
                if (showHidden || !file.getName().startsWith("."))
                    files.add(file);
            }
        }
        return FileUtils.listItems(context, files, sortOrder);
    }

    /** The rows of the given files: folders first, then files, each part in sortOrder. */
    public static ArrayList<FileItem> listItems(Context context, ArrayList<File> files, int sortOrder) {
        ArrayList<FileItem> folders = new ArrayList<>();
        ArrayList<FileItem> others = new ArrayList<>();
        for (File file : files) {
            FileItem item = FileUtils.createFileItem(context, file);
            if (item.selected)
                folders.add(item);
            else
                others.add(item);
        }
        FileUtils.sortItems(folders, sortOrder);
        FileUtils.sortItems(others, sortOrder);
        folders.addAll(others);
        return folders;
    }

    /** Sorts in place: 0 newest first, 1 by name, 2 largest first; any other order keeps it. */
    public static void sortItems(ArrayList<FileItem> items, int sortOrder) {
        Collections.sort(items, new SortComparator(sortOrder));
    }

    /**
     * The row of one file or folder. selected marks a folder, checked an item that gets a
     * thumbnail through Glide, thumbHeight its kind (1 image, loaded from the file itself; 2 video;
     * 3 audio; 4 apk, shown untransformed) and tag the badge shown over a media thumbnail.
     * displayName is the key of its thumbnail and duration, and title the known duration. An audio
     * file whose duration was saved with the trailing space has no artwork, so it gets no
     * thumbnail request.
     */
    public static FileItem createFileItem(Context context, File file) {
        boolean isFolder = file.isDirectory();
        String name = file.getName();
        int kind = 0;
        String mime = isFolder ? null : FileUtils.getMimeType(name);
        if (mime != null && mime.startsWith("image"))
            kind = 1;
        else if (mime != null && mime.startsWith("video"))
            kind = 2;
        else if (mime != null && mime.startsWith("audio"))
            kind = 3;
        else if (!isFolder && FileUtils.endsWith(name, ".apk", true))
            kind = 4;
        FileItem item = new FileItem(kind);
        item.dirFile = file;
        item.path = name;
        item.selected = isFolder;
        item.lastModified = file.lastModified();
        if (isFolder) {
            String[] children = file.list();
            item.length = children != null ? children.length : 0;
            item.sizeLabel = item.length + " item" + (item.length != 1 ? "s" : "");
            item.extension = "Folder";
            item.iconResId = R.drawable.lxfm_folder_bg;
            item.iconWhiteResId = R.drawable.lxfm_ic_folder_w;
        } else {
            item.length = file.length();
            item.sizeLabel = Formatter.formatFileSize(context, item.length);
            int dot = name.lastIndexOf('.');
            item.extension = dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toUpperCase(Locale.ROOT) : "File";
        }
        item.displayName = FileUtils.getFileKey(name, item.length);
        item.thumbHeight = kind;
        item.checked = kind != 0;
        if (kind == 2)
            item.tag = R.drawable.lxfm_ic_video_badge;
        else if (kind == 3)
            item.tag = R.drawable.lxfm_ic_audio_badge;
        if (kind == 2 || kind == 3) {
            String duration = FilerokhFolderActivityS.savedPaths.get(item.displayName);
            if (duration != null) {
                item.title = duration.trim();
                if (kind == 3 && duration.endsWith(" "))
                    item.checked = false;
            }
        }
        return item;
    }

    /** The key of a file's cached thumbnail and duration: its name and byte length. */
    public static String getFileKey(String name, long length) {
        // '=' separates key and value in the duration files, so it can't be part of a key.
        return (name + "_" + length).replace('=', '_');
    }

    /** The time in ms of the frame shown as a video's thumbnail: a third in, 5 s at most. */
    public static float getFrameTime(long durationMs) {
        return Math.min(durationMs / 3f, 5000f);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return text.length() >= suffix.length()
                && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** Appends UTF-8 text to a file of dir, or of the app's private files when dir is null. */
    public static void appendToFile(Context context, String fileName, String text, File dir) {
        writeText(context, fileName, dir, text, true);
    }

    /** Writes the map as "key=value" lines (UTF-8) to a file of dir, or of the private files. */
    public static void saveMap(Context context, String fileName, File dir, Map<String, String> map) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet())
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        writeText(context, fileName, dir, text.toString(), false);
    }

    private static void writeText(Context context, String fileName, File dir, String text, boolean append) {
        Writer writer = null;
        try {
            FileOutputStream out = dir == null
                    ? context.openFileOutput(fileName, append ? Context.MODE_APPEND : Context.MODE_PRIVATE)
                    : new FileOutputStream(new File(dir, fileName), append);
            writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Opens newPath in the main list. The current folder's scroll state is kept under its path,
     * the path tag moves to newPath at once (so a load that finishes for a folder the user already
     * left is dropped), and LoadFilesTask2 fills the list. files, when given, are listed instead
     * of the folder; hideList hides the list until the load shows it.
     */
    public static void openFolder(FileListAdapter adapter, String newPath, String currentPath, boolean hideList, ArrayList<File> files) {
        FilerokhFolderActivityS activity = adapter.activity;
        if (newPath == null)
            return;
        activity.fileList.stopScroll();
        if (currentPath != null && activity.fileList.getLayoutManager() != null)
            adapter.scrollStates.put(currentPath, activity.fileList.getLayoutManager().onSaveInstanceState());
        activity.loadProgress.setVisibility(View.VISIBLE);
        if (hideList)
            activity.fileList.setVisibility(View.INVISIBLE);
        activity.pathView.setTag(newPath);
        new LoadFilesTask2(adapter, files, newPath, hideList, currentPath)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the path bar with one part per folder of path, each opening its folder on a tap
     * (PathClickListener), and scrolls the bar to its end. A path tag that is no file path (a
     * title) shows as one plain part.
     */
    public static void onFolderLoaded(FilerokhFolderActivityS activity, String path) {
        LinearLayout bar = (LinearLayout) activity.pathView.getChildAt(0);
        bar.removeAllViews();
        if (path == null)
            return;
        ArrayList<String> parts = new ArrayList<>();
        boolean isFilePath = path.startsWith("/");
        if (isFilePath) {
            for (File folder = new File(path); folder != null; folder = folder.getParentFile())
                parts.add(0, folder.getPath());
        } else {
            parts.add(path);
        }
        int padding = FileUtils.dpToPx(6);
        for (int i = 0, last = parts.size() - 1; i <= last; i++) {
            String part = parts.get(i);
            String name = !isFilePath ? part
                    : part.equals(FilerokhFolderActivityS.rootPath) ? "Storage" : new File(part).getName();
            TextView partView = new TextView(activity);
            partView.setText(i < last ? name + "  \u203A" : name);
            partView.setPadding(padding, padding, padding, padding);
            partView.setTextColor(Color.WHITE);
            partView.setTag(part);
            if (isFilePath)
                partView.setOnClickListener(new PathClickListener(activity, partView));
            bar.addView(partView);
        }
        activity.pathView.post(new ScrollDownRunnable(activity));
    }

    /**
     * Opens newPath in the folder picker, or, with newPath null, sorts the current list again in
     * order. The current folder's scroll state is kept under its path, and the path tag moves to
     * newPath at once; RestoreListTask fills the list.
     */
    public static void navigate(StorageDialog dialog, String newPath, String currentPath, int order) {
        if (newPath != null) {
            if (currentPath != null)
                dialog.fileAdapter.scrollStates.put(currentPath, dialog.recyclerView.getLayoutManager().onSaveInstanceState());
            dialog.pathView.setTag(newPath);
        }
        new RestoreListTask(dialog, order, newPath, currentPath)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
