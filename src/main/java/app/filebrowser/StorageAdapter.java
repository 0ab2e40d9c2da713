/*
 * Feeds a RecyclerView in StorageDialog with a list of File entries and handles taps on them. At
 * the storage root each entry is shown as a drive with its free space, and deeper down as a
 * folder. A first tap highlights an entry and a second tap on it navigates into it through
 * FileUtils.navigate; a long tap does both at once. The holders reach the list and the selection
 * through host.fileAdapter.
 */
package app.filebrowser;

import android.graphics.Color;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageAdapter extends RecyclerView.Adapter
{
	/**
	 * host must be set before setFiles, which reads it for the scroll listener and the current
	 * path.
	 */
	public StorageAdapter(StorageDialog _host, ArrayList<File> lister)
	{
		host = _host;
		setFiles(lister);
	}
	
	public void setFiles(ArrayList<File> lister)
	{
		if (host.scrollTouchListener != null)
			host.scrollTouchListener.reset();

		// A copy is kept, so later changes to the caller's list do not alter what is shown.
		files = new ArrayList<>(lister);

		itemCount = files.size();
		// A new list clears the highlight, since old positions no longer apply.
		selectedIndex = -1;
		
		String currPath = host.getCurrentPath();
		// A null current path also counts as the root.
		atRoot = currPath == null || currPath.equals(FilerokhFolderActivityS.rootPath);
	}
    
    public ArrayList<File> files;
	
	public StorageDialog host;
	public boolean atRoot;
	public int itemCount = 0;	
	public int selectedIndex = -1;
	public HashMap<String, Parcelable> scrollStates = new HashMap<>();
	/**
	 * Per directory path, the last tapped entry, stored as its path, "<|ph|>" and its position.
	 */
	public HashMap<String, String> selectedPaths = new HashMap<>();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int p2)
	{
		View v = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.filerokh_storage_rv_s, parent, false);

		return new StorageViewHolder(v, host);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder p0, int p1)
	{
		StorageViewHolder h = (StorageViewHolder) p0;
		h.position = p1;

		File file = files.get(p1);
		String name = file.getName();

		if (atRoot)
		{
			String storageName;

			// Position 0 is named "Internal" and the others by position, so the third entry reads
			// "External2 (Free ...)".
			if (p1 > 0)
				storageName = "External" + p1;
			else storageName = "Internal";

			name = storageName
					+ (" (Free " + Formatter.formatFileSize(host.context, file.getUsableSpace()) + ")");
		}

		// Only the selected position is highlighted, in a fixed dark grey when the dialog was
		// opened from settings.
		int color = selectedIndex == p1 ?
			(host.fromSettings ? Color.parseColor("#333333") :
			 ContextCompat.getColor(host.context, R.color.lxfm_rv_select)) : Color.TRANSPARENT;

		h.background.setBackgroundColor(color);
		h.title.setText(name);

		if (atRoot)
		{
			h.iconContainer.setBackgroundColor(Color.TRANSPARENT);
			h.icon.setImageDrawable(ContextCompat.getDrawable(host.context, R.drawable.lxfm_drive));
		}
		else
		{
			h.iconContainer.setBackground(ContextCompat.getDrawable(host.context, R.drawable.lxfm_folder_bg));
			h.icon.setImageDrawable(null);
		}
	}

	@Override
	public int getItemCount()
	{
		return itemCount;
	}

	public static class StorageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		public StorageDialog host;
		public View background;
		public TextView title;
		public RelativeLayout iconContainer;
		public ImageView icon;
		public int position;

		public StorageViewHolder(View item, StorageDialog _host)
		{
			super(item);
			host = _host;
			item.setOnClickListener(this);
			item.setOnLongClickListener(this);
			title = item.findViewById(R.id.lxfm_sto_lv_title);
			background = item.findViewById(R.id.lxfm_sto_dia_lv_bg);
			iconContainer = item.findViewById(R.id.lxfm_sto_lv_ico);
			icon = item.findViewById(R.id.lxfm_sto_lv_img);
		}

		@Override
		public void onClick(View p1)
		{
			final String currPath = host.getCurrentPath();
			final int order = StorageDialog.sortOrder;
			final int index = getAdapterPosition();
			// getAdapterPosition gives the current position, not the one stored at bind time.
			File file = host.fileAdapter.files.get(index);

			// An entry that has disappeared since listing triggers a reload of the current path
			// instead.
			if (!file.exists())
			{
				FileUtils.navigate(host, currPath, null, order);
				return;
			}

			// This is recorded for currPath before the selection check, so a first tap is
			// remembered too.
			String path = file.getPath() + "<|ph|>" + index;
			host.fileAdapter.selectedPaths.put(currPath, path);

			// first click selects the item, a click on the selected item opens it
			if (index != host.fileAdapter.selectedIndex)
			{
				int prevIndex = host.fileAdapter.selectedIndex;

				// The new index is stored and redrawn first, then the previous one is redrawn so
				// it loses its highlight.
				host.fileAdapter.notifyItemChanged(host.fileAdapter.selectedIndex = index);

				if (prevIndex != -1)
					host.fileAdapter.notifyItemChanged(prevIndex);

				return;
			}

			String newPath = file.getAbsolutePath();

			// When a location is chosen from settings, an unwritable target is replaced by the
			// app's own folder under that storage's Android/data, if that folder exists; otherwise
			// the choice is refused.
			if (host.fromSettings)
			{
				if (!SafUtils.isWritable(newPath))
				{
					String _newp = null;
					
					// fall back to the app's own folder on that storage
					for (String _sp : SafUtils.storageRoots)
						if (newPath.startsWith(_sp))
						{	
							String _saf_path = _sp + "/Android/data/" + "com.elbedex.facebook";
							File _saf_file = new File(_saf_path);

							if (_saf_file.exists())
								_newp = _saf_path;

							break;
						}

					if (_newp == null)
					{
						FileUtils.showMessage(p1.getContext(), "Error", "Sorry, you can't choose this location==" + newPath + SafUtils.storageRoots.length);
						return;
					}

					newPath = _newp;
				}
			}

			// The navigation gets the new path, the directory being left and the dialog's sort
			// order.
			FileUtils.navigate(host, newPath, currPath, order);
		}

		@Override
		public boolean onLongClick(View p1)
		{
			final int index = getAdapterPosition();
			final String currPath = host.getCurrentPath();
			final int order = StorageDialog.sortOrder;
			final File file = host.fileAdapter.files.get(index);

			if (!file.exists())
			{
				FileUtils.navigate(host, currPath, null, order);
			}
			else
			{
				// Setting selectedIndex in advance makes onClick take the open branch at once.
				host.fileAdapter.selectedIndex = getAdapterPosition();
				onClick(p1);
			}

			return true;
		}
	}
}
