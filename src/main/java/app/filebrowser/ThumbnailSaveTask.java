/*
 * Background task that writes an item's drawable into the thumbnail cache as a JPEG at quality
 * 100. The file is named by a key built from the file's name and size, and nothing is written when
 * a thumbnail for that key already exists.
 */
package app.filebrowser;

public final class ThumbnailSaveTask extends android.os.AsyncTask {
      public final android.content.Context context;
      public final android.graphics.drawable.Drawable drawable;
      public final app.filebrowser.FileItem item;
      
      
      @Override
      public java.lang.Object doInBackground(java.lang.Object[] params) {
      java.lang.String key;
      app.filebrowser.FileItem fileItem = item;
      java.io.File itemFile = fileItem.file;
      // Items without a file use their display name as the key instead.
      if (itemFile != null) {
      key = app.ads.FileUtils.getFileKey(itemFile.getName(), itemFile.length());
      } else {
      key = fileItem.displayName;
      }
      if (!app.filebrowser.ThumbnailStorage.thumbnailFile(context, key).exists()) {
      android.content.Context ctx = context;
      android.graphics.drawable.Drawable source = drawable;
      // The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
      android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) source).getBitmap();
      java.io.File thumbFile = app.filebrowser.ThumbnailStorage.thumbnailFile(ctx, key);
      try {
      java.io.FileOutputStream out = new java.io.FileOutputStream(thumbFile);
      android.graphics.Bitmap.CompressFormat format = android.graphics.Bitmap.CompressFormat.JPEG;
      bitmap.compress(format, 100, out);
      out.close();
      } catch (java.io.IOException e) {
      e.printStackTrace();
      }
      }
      return null;
      }
      
      public ThumbnailSaveTask(final app.filebrowser.FileItem item, final android.content.Context context, final android.graphics.drawable.Drawable drawable)  {
      this.item = item;
      this.context = context;
      this.drawable = drawable;
      }
}
