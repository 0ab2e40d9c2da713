/*
 * Loads a folder in the background and installs it in the activity's list. On the first run in the
 * process, it also merges key=value entries from dur_file.txt and dur_tmp.txt into savedDurations.
 * It lists either the given file list or the folder at folderPath, and builds the FileListAdapter
 * and a Glide preloader off the main thread. onPostExecute then wires both into the RecyclerView,
 * updates the path tag, empty message and selection count, and notifies FileUtils.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ads.FileUtils;
import app.ads.GlideRequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class FolderLoadTask extends AsyncTask<Void, Void, RecyclerViewPreloader<FileItem>> {
	public final FilerokhFolderActivityS activity;
	public final String folderPath;
	public final ArrayList fileList;
	/**
	 * count tallies valid lines from the temp file. Above limit (150), the temp file is deleted
	 * and DurationFileWriteTask is started.
	 */
	public int count = 0, limit = 150;

	@Override
	public RecyclerViewPreloader<FileItem> doInBackground(Void... voids) {
		// The flag is set before reading, so later tasks in this process do not retry a failed
		// read.
		if (!FilerokhFolderActivityS.durationsLoaded) {
			FilerokhFolderActivityS.durationsLoaded = true;
			String line;
			String[] split;
			FileInputStream durationInput = null;
			FileInputStream tempInput = null;

			try {
				// Each line splits on a literal '=' and is kept only with exactly two parts, e.g.
				// a=1 stores key a with value 1, while a=1=2 or a blank line is skipped. Later
				// entries overwrite earlier ones with the same key, so dur_tmp.txt values win over
				// dur_file.txt.
				if (activity.getFileStreamPath("dur_file.txt").exists()) {
					durationInput = activity.openFileInput("dur_file.txt");
					InputStreamReader durationReader = new InputStreamReader(durationInput, "UTF-8");
					StringBuilder stringBuilder = new StringBuilder();
					// Read as UTF-8, the encoding FileUtils writes these files in.
					while (true) {
						int read = durationReader.read();
						if (read == -1) {
							break;
						}
						stringBuilder.append((char) read);
					}
					line = stringBuilder.toString().trim();
					for (String str2 : line.split("\n")) {
						split = str2.split(Pattern.quote("="));
						if (split.length == 2) {
							FilerokhFolderActivityS.savedDurations.put(split[0], split[1]);
						}
					}
				}

				if (activity.getFileStreamPath("dur_tmp.txt").exists()) {
					tempInput = activity.openFileInput("dur_tmp.txt");
					InputStreamReader tempReader = new InputStreamReader(tempInput, "UTF-8");
					StringBuilder tempContents = new StringBuilder();
					while (true) {
						int read = tempReader.read();
						if (read == -1) {
							break;
						}
						tempContents.append((char) read);
					}
					for (String str3 : tempContents.toString().trim().split("\n")) {
						split = str3.split(Pattern.quote("="));
						if (split.length == 2) {
							// Only temp-file entries count toward the deletion limit.
							this.count++;
							FilerokhFolderActivityS.savedDurations.put(split[0], split[1]);
						}
					}
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (durationInput != null) {
						durationInput.close();
					}
					if (tempInput != null) {
						tempInput.close();
					}
				} catch (IOException e) {
				}
			}
			// Missing or unreadable files are silently skipped. When the temp file held more than
			// limit entries, which are already merged into savedDurations, it is deleted.
			if (this.count > this.limit) {
				File tmpFile = activity.getFileStreamPath("dur_tmp.txt");
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
		}
		int currentSortOrder = activity.sortOrder;
		// The storage root listing uses sort order -1 instead of the user's choice.
		if (this.folderPath != null && this.folderPath.equals(FilerokhFolderActivityS.rootPath)) {
			currentSortOrder = -1;
		}
		// A non-null fileList is turned into items; otherwise the folder at folderPath is read.
		ArrayList<FileItem> items = (this.fileList != null) ? 
			FileUtils.listItems(activity, this.fileList, currentSortOrder) : 
			FileUtils.listFolder(activity, this.folderPath, currentSortOrder);
		FilerokhFolderActivityS filerokhFolderActivityS = this.activity;
		// The cast expects Glide.with to return a GlideRequestManager for this activity.
		GlideRequestManager requestManager = (GlideRequestManager) Glide.with(filerokhFolderActivityS);
		FileListAdapter fileListAdapter = new FileListAdapter(filerokhFolderActivityS, items, requestManager);
		// The adapter is stored on the activity here, before onPostExecute reads it.
		activity.listAdapter = fileListAdapter;
		FixedPreloadSizeProvider<FileItem> sizeProvider = new FixedPreloadSizeProvider<>(FilerokhFolderActivityS.cellWidth, FilerokhFolderActivityS.cellHeight);
		// The preloader fetches thumbnails for up to 15 rows ahead of the scroll, at the same
		// fixed cell size the adapter's requests use.
		return new RecyclerViewPreloader<>(requestManager, activity.listAdapter, sizeProvider, 15);
	}

	@Override
	public void onPostExecute(RecyclerViewPreloader<FileItem> scrollListener) {
		super.onPostExecute(scrollListener);

		if (this.count > this.limit) {
			// Runs on the thread pool executor, so it does not queue behind other AsyncTasks on
			// the default serial executor.
			new DurationFileWriteTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		if (!activity.destroyed) {
			TextView textView = activity.infoText;
			// The empty message shows exactly when the folder loaded has no items; OpenFolderTask
			// does the same for the later loads.
			if (textView != null) {
				textView.setVisibility(activity.listAdapter.itemCount == 0 ? View.VISIBLE : View.GONE);
			}
            
			if (scrollListener != null) {
				activity.fileList.addOnScrollListener(scrollListener);
			}
			// When initData asks to hide home, that flag is consumed once and the progress bar
			// stays visible for this load.
			boolean loadThumbnails = true;
			FilerokhFolderActivityS.InitialState initialState = activity.initData;
			if (initialState != null) {
				boolean z = initialState.hideHome;
				if (z) {
					initialState.hideHome = false;
					loadThumbnails = false;
				}
			}

			if (loadThumbnails) {
				activity.loadProgress.setVisibility(View.GONE);
			}
			// The adapter was built before the path tag existed, so whether this is the storage
			// listing is set here, with the tag, before the list shows it.
			activity.pathView.setTag(folderPath);
			activity.listAdapter.isSpecialFolder = folderPath != null && folderPath.equals(FilerokhFolderActivityS.rootPath);
			// Storage rows always use view type 1, the list layout, so unless layoutMode is
			// already 1 the layout manager is replaced by a linear one.
			if (activity.listAdapter.isSpecialFolder && activity.layoutMode != 1) {
				activity.fileList.setLayoutManager(new LinearLayoutManager(activity));
			}
			activity.fileList.setAdapter(activity.listAdapter);
			// Refreshes the shown count for the new, empty selection.
			FileActions.showSelectedCount(activity.listAdapter);
			FileUtils.onFolderLoaded(activity, folderPath);
			activity.updateWarning();
		}
	}

	/**
	 * fileList may be null, in which case folderPath is listed.
	 */
	public FolderLoadTask(FilerokhFolderActivityS activity, String folderPath, ArrayList fileList) {
	        this.activity = activity;
	        this.folderPath = folderPath;
	        this.fileList = fileList;
	    }
}
