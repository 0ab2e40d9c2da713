package app.filebrowser;

public final class DurationFileWriteTask extends android.os.AsyncTask { 
      public final android.content.Context context;
      
      
      @Override
      public java.lang.Object doInBackground(java.lang.Object[] params) {
      android.content.Context ctx = context;
      java.util.Map paths = com.elbedex.facebook.rokhfile.FilerokhFolderActivityS.savedDurations;
      // Copies the static map so the saved contents stay as they were at copy time even if the map
      // changes during saveMap. A null savedDurations throws NullPointerException.
      java.util.HashMap<java.lang.String, java.lang.String> pathsCopy = new java.util.HashMap<java.lang.String, java.lang.String>(paths);
      app.ads.FileUtils.saveMap(ctx, "dur_file.txt", null, pathsCopy);
      return null;
      }
      
      
      public DurationFileWriteTask(final android.content.Context context)  {
      this.context = context;
      }
}
