/*
 * Backs the folder list with FileItem rows, tracking checked rows, a single selected position and
 * per-path scroll and position memory. loadItems (run by the constructor) and setItems replace the
 * whole list, while changeItem inserts, removes or clears entries and shifts every stored
 * selection index to match. getItemCount reads the cached itemCount that these three methods
 * refresh. Rows bind through FileViewHolder, whose taps go to FileActions. Thumbnails load through
 * Glide when rows are bound, and also ahead of scrolling through getPreloadItems and
 * getPreloadRequestBuilder, using the same request options.
 */
package app.filebrowser;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.GlideRequestBuilder;
import app.ads.GlideRequestManager;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter implements ListPreloader.PreloadModelProvider<FileItem> {
    public ArrayList<FileItem> items, allItems;
    /**
     * Indexes of the checked rows. Each checked FileItem also holds its index in its position
     * field, and onBindViewHolder treats any position other than -1 as checked.
     */
    public ArrayList<Integer> selectedIndexes;
    public boolean isSpecialFolder = false;
    /**
     * selectedPosition is -1 when no row is selected. itemCount mirrors items.size() as of the
     * last list change, and reloadCount rises by one on each loadItems call.
     */
    public int selectedPosition = -1, itemCount = 0, reloadCount = 0, borderRadius = 0;
    public FilerokhFolderActivityS activity;
    /**
     * Keyed by folder path. The clear branch of changeItem drops the entry for the current path.
     */
    public HashMap<String, Parcelable> scrollStates = new HashMap<>();
    /**
     * Keyed by folder path, each value being the string built by rememberPosition.
     */
    public HashMap<String, String> savedPaths = new HashMap<>();
    /**
     * Shared base request created once in the constructor. Every load clones it, so per-item
     * options never stick to it.
     */
    public final GlideRequestBuilder<Drawable> requestBuilder;
    public ActionMode actionMode;

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(FileItem item) {
        FileItem fileItem = (FileItem) item;
        RequestBuilder<Drawable> thumbBuilder = null;

        if (fileItem.showsThumbnail) {
            Object target = fileItem.file != null ? fileItem.file : fileItem.dirFile;
            // A thumbHeight of 4 loads untransformed; any other value is center-cropped with
            // rounded corners of borderRadius pixels. For thumbHeight 1 the model is the File
            // (file, else dirFile); otherwise the FileItem itself goes to Glide.
            thumbBuilder = requestBuilder.clone()
                    .signature(new ObjectKey(fileItem.displayName))
                    .override(FilerokhFolderActivityS.cellWidth, FilerokhFolderActivityS.cellHeight)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply((RequestOptions) (fileItem.thumbHeight == 4 ? new RequestOptions().dontTransform() :
                            new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(borderRadius)})))
                    .load(fileItem.thumbHeight == 1 ? target : item);
        }

        return thumbBuilder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemViewType gives 1 in the storage listing and activity.layoutMode elsewhere. Type 1
        // inflates the list row layout and type 2 the grid cell layout.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.filerokh_rv_list_s, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(activity).inflate(R.layout.filerokh_rv_grid_s, parent, false);
                break;
        }
        return new FileViewHolder(view, this);
    }

    public FileListAdapter(FilerokhFolderActivityS activity, ArrayList<FileItem> items, GlideRequestManager requestManager) {
        this.activity = activity;
        this.requestBuilder = requestManager.asDrawable();
        this.borderRadius = activity.getResources().getDimensionPixelSize(R.dimen.lxfm_border_radius);
        // loadItems creates selectedIndexes, which changeItem and setItems both read, so it has to
        // run first.
        loadItems(items);
    }

    @Override
    public int getItemCount() {
        // Returns the cached count rather than items.size(), so any code that swaps or edits items
        // must also refresh itemCount.
        return this.itemCount;
    }

    public void rememberPosition(int index, File file) {
        // Joins the file path and the index with a fixed marker, e.g. /sdcard/DCIM at index 3
        // gives that path, the marker, then 3. The value is stored under the folder currently
        // shown, replacing any earlier entry.
        String data = file.getPath() + "<|ph|>" + index;
        this.savedPaths.put(activity.getCurrentPath(), data);
    }

    /**
     * Has three modes. A non-null newItem is inserted at position, or appended when position is
     * -1. Otherwise the row at position, or at targetItem's index when position is -1, is removed.
     * With no item and position -1, the whole list and the current path's saved scroll and
     * position are cleared.
     */
    public void changeItem(FileItem newItem, int position, FileItem targetItem) {
        // Every list change resets the fast scroller, as setItems and loadItems also do.
        FastScrollController fastScroller = activity.fastScroller;
        if (fastScroller != null) {
            fastScroller.reset();
        }
        
        if (newItem != null) {
            if (position != -1) {
                // Before the insert, selected indexes at or after the insert point rise by one,
                // and the item at the old index gets the new value in position. Example: selected
                // [2, 5], insert at 3: 2 stays, 5 becomes 6, and items.get(5).position becomes 6.
                for (int i = 0; i < this.selectedIndexes.size(); i++) {
                    int index = this.selectedIndexes.get(i);
                    if (position <= index) {
                        // Move items down
                        index++;
                        this.items.get(index - 1).position = index;
                        this.selectedIndexes.set(i, index);
                    }
                }
                this.items.add(position, newItem);
                // selectedPosition shifts the same way, so it keeps naming the same row.
                if (this.selectedPosition != -1 && position <= this.selectedPosition) {
                    this.selectedPosition++;
                }
            } else {
                this.items.add(newItem);
            }
        } else if (targetItem != null || position != -1) {
            if (position == -1) {
                // indexOf gives -1 when targetItem is absent, and then nothing is removed.
                position = items.indexOf(targetItem);
            }
            if (position != -1) {
                // The removed row's own index leaves the selection first, and later indexes drop
                // by one before the removal. Example: selected [2, 3, 5], remove 3: leaves [2, 5],
                // then 5 becomes 4 and items.get(5).position becomes 4.
                selectedIndexes.remove(Integer.valueOf(position));
                for (int i = 0; i < selectedIndexes.size(); i++) {
                    int index = selectedIndexes.get(i);
                    if (position < index) {
                        // Move items up
                        index--;
                        selectedIndexes.set(i, index);
                        items.get(index + 1).position = index;
                    }
                }
                if (position == selectedPosition) {
                    // Deleted the currently selected item
                    selectedPosition = -1;
                } else if (position < selectedPosition) {
                    selectedPosition--;
                }
                items.remove(position);
            }
        } else {
            // Remove all items
            items = new ArrayList<>();
            selectedIndexes = new ArrayList<>();
            selectedPosition = -1;

            scrollStates.remove(activity.getCurrentPath());
            savedPaths.remove(activity.getCurrentPath());
        }
        // Whatever the mode, a surviving selection is saved again for the current path with its
        // item's dirFile, so the stored index matches the shifted list.
        if (selectedPosition != -1) {
            rememberPosition(selectedPosition, items.get(selectedPosition).dirFile);
        }
        itemCount = this.items.size();
    }

    /**
     * Replaces the list but keeps the same selectedIndexes object, emptied in place. Unlike
     * loadItems it leaves reloadCount and isSpecialFolder unchanged, and it drops the current
     * path's saved position but not its scroll state.
     */
    public void setItems(ArrayList<FileItem> items) {
        FastScrollController fastScroller = activity.fastScroller;
        if (fastScroller != null) {
            fastScroller.reset();
        }
        selectedIndexes.clear();
        selectedPosition = -1;
        this.items = items;
        this.itemCount = this.items.size();

        savedPaths.remove(activity.getCurrentPath());
    }

    @Override
    public int getItemViewType(int position) {
        // The storage listing is always shown as list rows, whatever layoutMode is.
        return isSpecialFolder ? 1 : activity.layoutMode;
    }

    /**
     * Full reload: counts the reload, marks the listing as the storage root only when a non-null
     * current path equals rootPath, and starts a new empty selection.
     */
    public void loadItems(ArrayList<FileItem> items) {
        reloadCount++;
        String path = activity.getCurrentPath();
        isSpecialFolder = (path != null && path.equals(FilerokhFolderActivityS.rootPath));

        FastScrollController fastScroller = activity.fastScroller;
        if (fastScroller != null) {
            fastScroller.reset();
        }
        selectedIndexes = new ArrayList<>();
        selectedPosition = -1;

        this.items = items;
        this.itemCount = this.items.size();
    }
    
    // Items to preload for the given position
    public List<FileItem> getPreloadItems(int pos) {
        // Uses the same checked test as getPreloadRequestBuilder and onBindViewHolder. Items
        // without thumbnails preload nothing.
        FileItem item = items.get(pos);
        if (item.showsThumbnail) {
            return Collections.singletonList(item);
        }
        return Collections.emptyList();
    }
    
    /**
     * Row holder that finds its child views once and sends taps and long presses, with the row's
     * adapter position, to FileActions.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        public View contentView, checkView, durationContainer;
        public ImageView thumbView, typeIcon;
        public TextView titleView, subtitleView, detailView, durationView;
        public FileListAdapter adapter;

        public FileViewHolder(View itemView, FileListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            contentView = itemView.findViewById(R.id.lxfm_fol_act_cont);
            checkView = itemView.findViewById(R.id.lxfm_fol_act_check);
            thumbView = itemView.findViewById(R.id.lxfm_fol_act_thumb);
            titleView = itemView.findViewById(R.id.lxfm_fol_act_title);
            subtitleView = itemView.findViewById(R.id.lxfm_fol_act_title1);
            detailView = itemView.findViewById(R.id.lxfm_fol_act_title2);
            durationContainer = itemView.findViewById(R.id.lxfm_fol_act_dcont);
            typeIcon = itemView.findViewById(R.id.lxfm_fol_act_mtype);
            durationView = itemView.findViewById(R.id.lxfm_fol_act_mdur);
        }

        @Override
        public void onClick(View v) {
            FileActions.onItemClicked(adapter, getAdapterPosition(), this);
        }

        @Override
        public boolean onLongClick(View v) {
            // The result from FileActions decides whether the long press is consumed.
            return FileActions.beginSelection(adapter, getAdapterPosition(), this);
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Starts from the item's icons and labels, then overrides them for the storage listing.
        FileListAdapter.FileViewHolder viewHolder = (FileListAdapter.FileViewHolder) holder;
        FileItem item = items.get(position);
        int iconId = item.iconResId;
        int iconWhiteId = item.iconWhiteResId;
        String title = item.path;
        String subtitle = item.extension;
        String detail = item.sizeLabel;
        if (isSpecialFolder) {
            iconId = R.drawable.lxfm_transparent;
            iconWhiteId = R.drawable.lxfm_drive;
            // Row 0 is named Internal Storage and later rows External Storage plus their index,
            // e.g. row 2 shows External Storage2. The subtitle reports dirFile's usable and total
            // space, formatted for display.
            title = position > 0 ? "External Storage" + position : "Internal Storage";
            long availableMemory = item.dirFile.getUsableSpace();
            long totalMemory = item.dirFile.getTotalSpace();
            String totalMemoryString = Formatter.formatFileSize(activity, totalMemory);
            subtitle = "Free " + Formatter.formatFileSize(activity, availableMemory) + ", Total " + totalMemoryString;
            detail = null;
        }
        // A checked item shows the check mark and the selected colour. Otherwise folders and
        // selectable items get the highlight colour, and the rest get colour 0, which is fully
        // transparent.
        viewHolder.checkView.setVisibility(item.position != -1 ? View.VISIBLE : View.GONE);
        viewHolder.contentView.setBackground(ContextCompat.getDrawable(activity, iconId));
        viewHolder.thumbView.setImageResource(iconWhiteId);
        viewHolder.titleView.setText(title);
        viewHolder.subtitleView.setText(subtitle);
        viewHolder.detailView.setText(detail);
        int bgColor = (item.position != -1) ? ContextCompat.getColor(activity, R.color.lxfm_rv_select) : ((item.isDirectory || item.isSelectable) ? ContextCompat.getColor(activity, R.color.lxfm_rv_highlight) : 0);
        viewHolder.itemView.setBackgroundColor(bgColor);
        // Holders are recycled, so the duration views and the type icon are hidden on every bind
        // and shown again only when needed.
        viewHolder.durationContainer.setVisibility(View.GONE);
        viewHolder.durationView.setVisibility(View.GONE);
        viewHolder.typeIcon.setVisibility(View.GONE);
        if (item.showsThumbnail) {
            Object target = item.file != null ? item.file : item.dirFile;
            // Built like getPreloadRequestBuilder so preloaded results can be reused, adding the
            // white icon as a placeholder while loading.
            RequestBuilder<Drawable> requestBuilder = this.requestBuilder.clone()
                    .signature(new ObjectKey(item.displayName))
                    .override(FilerokhFolderActivityS.cellWidth, FilerokhFolderActivityS.cellHeight)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply((RequestOptions) (item.thumbHeight == 4 ? new RequestOptions().dontTransform() :
                            new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(borderRadius)})))
                    .load(item.thumbHeight == 1 ? target : item).placeholder(iconWhiteId);
            ThumbnailListener listener = new ThumbnailListener(this, viewHolder, item);
            // Replace any earlier listeners with this one
            requestBuilder = requestBuilder.listener(listener);
            // into cancels any load still pending on this recycled ImageView before starting this
            // one.
            requestBuilder.into(viewHolder.thumbView);
        } else {
            // Without a thumbnail, a non-null title is shown in the duration badge after a leading
            // space.
            if (item.title != null) {
                viewHolder.durationView.setText(" " + item.title);
                viewHolder.durationView.setVisibility(View.VISIBLE);
                viewHolder.durationContainer.setVisibility(View.VISIBLE);
            }
        }
    }

}
