/*
 * Background task that prepares the list for the search screen. It sorts the owner's search
 * results if there are any; otherwise it lists the directory at the activity's initial path into
 * the activity's files. Once done, it hides the progress view and enables search.
 */
package app.filebrowser;

public final class FileListLoadTask extends android.os.AsyncTask { 
      public final com.elbedex.facebook.rokhfile.FilerokhFolderActivityS.InitialState    owner;
      public final com.elbedex.facebook.rokhfile.FilerokhFolderActivitySearchS activity;
      
      
      @Override
      public java.lang.Object doInBackground(java.lang.Object[] params) {
      com.elbedex.facebook.rokhfile.FilerokhFolderActivityS.InitialState state = owner;
      java.util.ArrayList ownerFiles = state.searchResults;
      // Existing results are sorted in place, and activity.files is left untouched.
      if (ownerFiles != null) {
      FileNameLengthComparator comparator = new FileNameLengthComparator(this);
      java.util.Collections.sort(ownerFiles, comparator);
      } else {
      java.lang.String path = activity.initialPath;
      java.io.File dir = new java.io.File(path);
      if (dir.exists()) {
      boolean readable = dir.canRead();
      if (readable) {
      java.io.File[] listed = dir.listFiles();
      // listFiles returns null on an I/O error; then, as with a missing or unreadable folder,
      // activity.files keeps its previous value.
      if (listed != null) {
      java.util.ArrayList list = new java.util.ArrayList();
      java.util.List listedAsList = java.util.Arrays.asList(listed);
      list.addAll(listedAsList);
      // The list is assigned before it is sorted, but it is the same object, so activity.files
      // ends up ordered.
      activity.files = list;
      java.util.ArrayList toSort = list;
      FileNameLengthComparatorAlt altComparator = new FileNameLengthComparatorAlt(this);
      java.util.Collections.sort(toSort, altComparator);
      }
      }
      }
      }
      return null;
      }
      
      
      
      @Override
      public void onPostExecute(java.lang.Object result) {
      super.onPostExecute(((java.lang.Void) result));
      com.elbedex.facebook.rokhfile.FilerokhFolderActivitySearchS searchActivity = this.activity;
      // 8 is View.GONE.
      searchActivity.loadProgress.setVisibility(8);
      searchActivity.searchEnabled=true;
      }
      
      
      public FileListLoadTask(final com.elbedex.facebook.rokhfile.FilerokhFolderActivityS.InitialState owner, final com.elbedex.facebook.rokhfile.FilerokhFolderActivitySearchS activity)  {
      this.owner = owner;
      this.activity = activity;
      }
}
