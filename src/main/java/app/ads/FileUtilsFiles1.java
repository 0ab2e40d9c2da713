package app.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.FileActions;
import app.filebrowser.FileItem;
import app.filebrowser.FileListAdapter;
import app.filebrowser.FileMenuListener;
import app.filebrowser.FileStats;
import app.filebrowser.FolderState;
import app.filebrowser.InfoAdapter;
import app.filebrowser.ItemKeyComparator;
import app.filebrowser.ItemTextUpdater;
import app.filebrowser.OperationDialog;
import app.filebrowser.SafUtils;
import app.filebrowser.StorageDialog;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/** Part of FileUtils while the areas are written apart; merged into FileUtils afterwards. */
public class FileUtilsFiles1 extends FileUtilsFiles2 {

    /**
     * The selected items, in list order. With mode 2 the items whose name already exists in target
     * are left out (they are skipped, not replaced).
     */
    public static ArrayList<FileItem> getSelectedFiles(FileListAdapter adapter, File target, int mode) {
        ArrayList<FileItem> selected = new ArrayList<>();
        for (int index : adapter.selectedIndexes) {
            FileItem item = adapter.items.get(index);
            if (mode == 2 && target != null && new File(target, item.dirFile.getName()).exists())
                continue;
            selected.add(item);
        }
        Collections.sort(selected, new ItemKeyComparator());
        return selected;
    }

    /** Takes the items out of the list, wherever they are now. */
    public static void removeItems(FileListAdapter adapter, ArrayList<FileItem> items) {
        for (FileItem item : items) {
            int index = adapter.items.indexOf(item);
            if (index == -1)
                continue;
            adapter.changeItem(null, index, null);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Puts items taken out by a cut back at the places they had. removeItems took them out first
     * to last, each position then following the removals before it, so they go back last to
     * first. They come back unselected.
     */
    public static void restoreItems(FileListAdapter adapter, ArrayList<FileItem> items) {
        ArrayList<FileItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new ItemKeyComparator());
        Collections.reverse(sorted);
        for (FileItem item : sorted) {
            int index = item.position;
            if (index < 0 || index > adapter.itemCount)
                index = adapter.itemCount;
            item.position = -1;
            adapter.changeItem(item, index, null);
            adapter.notifyItemInserted(index);
        }
    }

    /** Where a new entry of the open folder goes: the first row in view, so it shows at once. */
    public static int findInsertIndex(FilerokhFolderActivityS activity) {
        RecyclerView.LayoutManager manager = activity.fileList.getLayoutManager();
        int index = manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : 0;
        if (index < 0 || index > activity.folderState.itemCount)
            index = 0;
        return index;
    }

    /**
     * The document Uri of file in treeUri, the tree granted for its storage root (its document id
     * is "<volume>:"). Null when the file is on no known storage root.
     */
    public static Uri toDocumentUri(Uri treeUri, File file) {
        String path = file.getAbsolutePath();
        for (String root : SafUtils.storageRoots) {
            if (!path.startsWith(root))
                continue;
            String relative = path.substring(root.length());
            if (relative.startsWith("/"))
                relative = relative.substring(1);
            String documentId = DocumentsContract.getTreeDocumentId(treeUri) + relative;
            return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        }
        return null;
    }

    /** Whether both paths are on the same storage root (a move there is a rename). */
    public static boolean sameStorage(String path1, String path2) {
        for (String root : SafUtils.storageRoots) {
            if (path1.startsWith(root))
                return path2.startsWith(root);
        }
        return false;
    }

    /**
     * Walks dir: adds it and every folder below it to dirs (a folder before its subfolders), and
     * counts its files and subfolders into stats, with their sizes when stats.writable is set.
     * stats.hidden leaves out the entries whose name starts with a dot. Either may be null.
     */
    public static void scanFolder(File dir, ArrayList<File> dirs, FileStats stats) {
        if (dirs != null)
            dirs.add(dir);
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (stats != null && stats.hidden && child.getName().startsWith("."))
                continue;
            if (child.isDirectory()) {
                if (stats != null)
                    stats.folderCount++;
                FileUtils.scanFolder(child, dirs, stats);
            } else if (stats != null) {
                stats.fileCount++;
                if (stats.writable)
                    stats.totalSize += child.length();
            }
        }
    }

    /**
     * Progress of a transfer, before source is handled. stats.duration holds the bytes done and
     * stats.file the file being written, whose growing length the progress timer adds. A delete
     * (target null) counts the file as done. depth counts the files handled, shown as "i/n".
     */
    public static void trackProgress(FilerokhFolderActivityS activity, OperationDialog dialog, File source, File target, FileStats stats) {
        if (target == null) {
            stats.duration += source.length();
            stats.file = source;
        } else {
            // the file written before this one is complete
            if (stats.file != null)
                stats.duration += stats.file.length();
            stats.file = target;
        }
        stats.depth++;
        activity.runOnUiThread(new ItemTextUpdater(dialog, source,
                Formatter.formatFileSize(activity, source.length()), stats.depth, stats.fileCount));
    }

    /**
     * Copies or moves the files (not the subfolders, which have their own turn) of srcDir into
     * dstDir through SAF; dstDirUri is dstDir's document. Files that fail go to held. Returns the
     * last error, or null; a missing destination or full storage ends it at once.
     */
    public static String transferFolderFiles(FilerokhFolderActivityS activity, File srcDir, File dstRoot, File dstDir,
                                             Uri treeUri, Uri dstDirUri, ArrayList<File> held, OperationDialog dialog,
                                             FolderState state, boolean move, boolean sameStorage) {
        File[] children = srcDir.listFiles();
        if (children == null)
            return null;
        String error = null;
        for (File child : children) {
            if (state.active)
                break;
            if (child.isDirectory())
                continue;
            FileUtils.trackProgress(activity, dialog, child, new File(dstDir, child.getName()), state.stats);
            String result = move
                    ? FileUtils.moveDocument(activity, child, dstDir, sameStorage, treeUri, dstDirUri, child.getName(), state)
                    : FileUtils.copyDocument(activity, child, dstDir, treeUri, dstDirUri, child.getName());
            if (result != null) {
                held.add(child);
                error = result;
                if (!dstRoot.exists())
                    return "Target Folder Not Found";
                if (FileActions.hasEnoughSpace(dstRoot.getAbsolutePath(), child))
                    return "Insufficient Storage";
            }
        }
        return error;
    }

    /**
     * Deletes a file or an empty folder by the state of its storage root in rootStates: "normal"
     * through java.io, a tree Uri through SAF, "no_write" not at all. A folder that still holds
     * entries is kept. Returns an error, or null.
     */
    public static String deleteByRoot(FilerokhFolderActivityS activity, File file, HashMap<String, String> rootStates) {
        String path = file.getAbsolutePath();
        String status = "normal";
        if (rootStates != null) {
            for (String root : SafUtils.storageRoots) {
                if (path.startsWith(root) && rootStates.get(root) != null) {
                    status = rootStates.get(root);
                    break;
                }
            }
        }
        if (status.equals("no_write"))
            return "Error: [DELETE]No write access";
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null && children.length > 0)
                return "Error: [DELETE]Folder not empty";
        }
        if (status.equals("normal"))
            return file.delete() ? null : "Error: [DELETE]Delete failed";
        return FileUtils.deleteDocument(activity, file, Uri.parse(status), null);
    }

    /** Deletes a file or folder through SAF; docUri, when null, is found in treeUri. */
    public static String deleteDocument(FilerokhFolderActivityS activity, File file, Uri treeUri, Uri docUri) {
        if (docUri == null)
            docUri = FileUtils.toDocumentUri(treeUri, file);
        if (docUri == null)
            return "Error: [SAF DELETE]Doc uri is null";
        try {
            if (DocumentsContract.deleteDocument(activity.getContentResolver(), docUri))
                return null;
        } catch (FileNotFoundException e) {
            return "Error: [SAF DELETE]File not found";
        }
        return "Error: [SAF DELETE]Delete failed";
    }

    /**
     * Copies file into dstDir under newName through SAF; dstDirUri, when null, is found in
     * treeUri. A failed copy leaves no partial file.
     */
    public static String copyDocument(FilerokhFolderActivityS activity, File file, File dstDir, Uri treeUri, Uri dstDirUri, String newName) {
        if (dstDirUri == null)
            dstDirUri = FileUtils.toDocumentUri(treeUri, dstDir);
        if (dstDirUri == null)
            return "Error: [SAF COPY]Target folder uri is null";
        ContentResolver resolver = activity.getContentResolver();
        String mime = FileUtils.getMimeType(newName);
        Uri docUri;
        try {
            docUri = DocumentsContract.createDocument(resolver, dstDirUri, mime != null ? mime : "application/octet-stream", newName);
        } catch (FileNotFoundException e) {
            docUri = null;
        }
        if (docUri == null)
            return "Error: [SAF COPY]File creation failed";
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out;
            try {
                out = resolver.openOutputStream(docUri);
                if (out == null)
                    throw new IOException("no output stream");
            } catch (IOException e) {
                in.close();
                throw e;
            }
            writeStream(in, out, null);
        } catch (IOException e) {
            try {
                DocumentsContract.deleteDocument(resolver, docUri);
            } catch (FileNotFoundException ignored) {
            }
            return "Error: [SAF COPY]File copy failed";
        }
        return null;
    }

    /**
     * Moves file into dstDir under newName through SAF. On the same storage (API 24+) the document
     * is moved; otherwise it is copied and the source deleted by its root's state.
     */
    public static String moveDocument(FilerokhFolderActivityS activity, File file, File dstDir, boolean sameStorage, Uri treeUri,
                                      Uri dstDirUri, String newName, FolderState state) {
        if (sameStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri docUri = FileUtils.toDocumentUri(treeUri, file);
            Uri parentUri = FileUtils.toDocumentUri(treeUri, file.getParentFile());
            Uri targetUri = dstDirUri != null ? dstDirUri : FileUtils.toDocumentUri(treeUri, dstDir);
            if (docUri != null && parentUri != null && targetUri != null) {
                try {
                    ContentResolver resolver = activity.getContentResolver();
                    Uri moved = DocumentsContract.moveDocument(resolver, docUri, parentUri, targetUri);
                    if (moved != null) {
                        if (!newName.equals(file.getName()) && DocumentsContract.renameDocument(resolver, moved, newName) == null)
                            return "Error: [SAF MOVE]Rename failed";
                        return null;
                    }
                } catch (FileNotFoundException | RuntimeException e) {
                    // the provider can't move it: copy and delete instead
                }
            }
        }
        String error = FileUtils.copyDocument(activity, file, dstDir, treeUri, dstDirUri, newName);
        if (error != null)
            return error;
        return FileUtils.deleteByRoot(activity, file, state.extras);
    }

    /**
     * Copies, moves or deletes file (a folder with all it holds) through java.io; target is its
     * place in dstDir. Entries that fail go to held. Returns the last error, or null; a missing
     * destination or full storage ends it at once, and an abort (state.active) stops it quietly.
     */
    public static String transferFile(File file, File target, File dstDir, ArrayList<File> held, boolean copy, boolean move,
                                      boolean delete, FilerokhFolderActivityS activity, OperationDialog dialog, FolderState state) {
        if (state.active)
            return null;
        if (delete) {
            if (file.isDirectory()) {
                String error = null;
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        String childError = FileUtils.transferFile(child, null, dstDir, held, false, false, true, activity, dialog, state);
                        if (childError != null)
                            error = childError;
                        if (state.active)
                            return error;
                    }
                }
                // a folder that kept an entry stays
                if (error == null && !file.delete()) {
                    held.add(file);
                    error = "Error: [DELETE]Folder delete failed";
                }
                return error;
            }
            FileUtils.trackProgress(activity, dialog, file, null, state.stats);
            if (file.delete())
                return null;
            held.add(file);
            return "Error: [DELETE]File delete failed";
        }
        String label = move ? "MOVE" : "COPY";
        // replacing an entry with itself leaves it as it is
        if (target.getAbsolutePath().equals(file.getAbsolutePath()))
            return null;
        if (file.isDirectory() && (target.getAbsolutePath() + "/").startsWith(file.getAbsolutePath() + "/")) {
            held.add(file);
            return "Error: [" + label + "]A folder can't go inside itself";
        }
        if (!file.isDirectory())
            FileUtils.trackProgress(activity, dialog, file, target, state.stats);
        // on the same storage a move is a rename
        if (move && file.renameTo(target))
            return null;
        if (file.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                held.add(file);
                return !dstDir.exists() ? "Target Folder Not Found" : "Error: [" + label + "]Folder creation failed";
            }
            String error = null;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    String childError = FileUtils.transferFile(child, new File(target, child.getName()), dstDir, held, copy, move, false,
                            activity, dialog, state);
                    if (childError != null) {
                        error = childError;
                        if (error.equals("Target Folder Not Found") || error.equals("Insufficient Storage"))
                            return error;
                    }
                    if (state.active)
                        return error;
                }
            }
            if (move && error == null && !file.delete()) {
                held.add(file);
                error = "Error: [MOVE]Source folder delete failed";
            }
            return error;
        }
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out;
            try {
                out = new FileOutputStream(target);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            if (!writeStream(in, out, state)) {
                // aborted: a partial copy is no copy
                target.delete();
                return null;
            }
        } catch (IOException e) {
            target.delete();
            held.add(file);
            if (!dstDir.exists())
                return "Target Folder Not Found";
            if (FileActions.hasEnoughSpace(dstDir.getAbsolutePath(), file))
                return "Insufficient Storage";
            return "Error: [" + label + "]File copy failed";
        }
        if (move && !file.delete()) {
            held.add(file);
            return "Error: [MOVE]Source delete failed";
        }
        return null;
    }

    /** Copies in to out and closes both; false when state.active stopped it first. */
    private static boolean writeStream(InputStream in, OutputStream out, FolderState state) throws IOException {
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (state != null && state.active)
                    return false;
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * Opens the folder picker for a copy or move of the selection. It starts in the open folder,
     * which leads the exclude list, followed by the selected folders, so none of them can be picked.
     */
    public static void beginCopyMove(FileListAdapter adapter, boolean isMove) {
        FilerokhFolderActivityS activity = adapter.activity;
        String startPath = activity.getValidPath();
        if (startPath == null)
            startPath = FilerokhFolderActivityS.rootPath;
        ArrayList<File> exclude = new ArrayList<>();
        exclude.add(new File(startPath));
        for (int index : adapter.selectedIndexes) {
            FileItem item = adapter.items.get(index);
            if (item.selected)
                exclude.add(item.dirFile);
        }
        new StorageDialog(activity, exclude).showDialog(startPath, isMove ? "move" : "copy", isMove ? "Move to" : "Copy to");
    }

    /**
     * Hands the file to another app: to view it, or with share to send it. When no app takes its
     * type (or the type is unknown), the "open as" popup on anchor asks for one and comes back here.
     */
    public static void openFile(Context context, File file, boolean share, View anchor, String mime) {
        String type = mime != null ? mime : share ? "*/*" : null;
        if (type != null) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".lxfm_files", file);
            Intent intent = new Intent(share ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
            if (share) {
                intent.setType(type);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.setDataAndType(uri, type);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(share ? Intent.createChooser(intent, "Share") : intent);
                return;
            }
        }
        if (anchor == null) {
            FileUtils.showMessage(context, "ERROR", "No app found to " + (share ? "share" : "open") + " this file.");
            return;
        }
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.filerokh_open_as_s, popup.getMenu());
        popup.setOnMenuItemClickListener(new FileMenuListener(context, file, share, anchor));
        popup.show();
    }

    /** Whether mime is of the type, e.g. "video" for "video/mp4". */
    public static boolean isMimeType(String mime, String type, boolean ignoreCase) {
        return mime != null && mime.regionMatches(ignoreCase, 0, type + "/", 0, type.length() + 1);
    }

    /**
     * The "Key=value<|>Key=value" info of an item after header: a folder's contents and size (as
     * the hidden-files setting shows them), a file's type and size, media duration and details.
     */
    public static String buildInfo(String header, FileListAdapter adapter, FileItem item) {
        Context context = adapter.activity;
        File file = item.dirFile;
        String info = header;
        if (item.selected) {
            FileStats stats = new FileStats(FilerokhFolderActivityS.showHiddenSetting != 1, true, true);
            FileUtils.scanFolder(file, null, stats);
            info += "<|>Contents=" + stats.fileCount + " file(s), " + stats.folderCount + " folder(s)";
            info += "<|>Size=" + Formatter.formatFileSize(context, stats.totalSize);
        } else {
            String mime = FileUtils.getMimeType(item.path);
            if (FileUtils.isMimeType(mime, "video", true) || FileUtils.isMimeType(mime, "audio", true)) {
                long duration = -1;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (value != null)
                        duration = Long.parseLong(value.trim());
                } catch (RuntimeException e) {
                    // unreadable media: no duration
                } finally {
                    release(retriever);
                }
                info = FileUtils.appendMediaInfo(info, duration != -1 ? FileUtils.formatDuration(duration) : null, file,
                        FileUtils.isMimeType(mime, "video", true));
            }
            info += "<|>Type=" + (mime != null ? mime : "Unknown");
            info += "<|>Size=" + Formatter.formatFileSize(context, file.length());
        }
        info += "<|>Added=" + FileUtils.formatDate(file.lastModified());
        info += "<|>Storage=" + file.getParent();
        return info;
    }

    /** Shows "Key=value" lines, split on "<|>", as a two-column list. */
    public static void showInfoDialog(Context context, String title, String info) {
        new AlertDialog.Builder(context).setTitle(title).setAdapter(new InfoAdapter(info), null)
                .setPositiveButton("OK", new DismissListener()).show();
    }

    /** Adds the duration (when known) and the video size or the audio's artist and album. */
    public static String appendMediaInfo(String info, String duration, File file, boolean isVideo) {
        if (duration != null)
            info += "<|>Duration=" + duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            if (isVideo) {
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (width != null && height != null)
                    info += "<|>Resolution=" + width + "x" + height;
            } else {
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                if (artist != null)
                    info += "<|>Artist=" + artist;
                if (album != null)
                    info += "<|>Album=" + album;
            }
        } catch (RuntimeException e) {
            // unreadable media: no details
        } finally {
            release(retriever);
        }
        return info;
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing left to free
        }
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Once a media thumbnail is in, shows the media-type badge (the item's tag) and the duration
     * the thumbnail fetch saved. Returns false so Glide still sets the image.
     */
    public static boolean onThumbnailReady(FileListAdapter adapter, FileListAdapter.FileViewHolder holder, Drawable resource,
                                           Object model, int badge) {
        if (!(model instanceof FileItem))
            return false;
        FileItem item = (FileItem) model;
        String key = item.file != null ? FileUtils.getFileKey(item.file.getName(), item.file.length()) : item.displayName;
        String duration = key != null ? FilerokhFolderActivityS.savedPaths.get(key) : null;
        if (duration != null) {
            holder.durationView.setText(" " + duration.trim());
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationContainer.setVisibility(View.VISIBLE);
        }
        if (badge != 0) {
            holder.typeIcon.setImageResource(badge);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.durationContainer.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
