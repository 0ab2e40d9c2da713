/*
 * Maps a thumbnail key to a file in the app's external "thumb" folder, and decodes that file into
 * a Bitmap when it exists, returning null otherwise.
 */
package app.filebrowser;

public class ThumbnailStorage {

      public static android.graphics.Bitmap loadThumbnail(final android.content.Context context, final java.lang.String s)  {
      java.io.File thumbFile = app.filebrowser.ThumbnailStorage.thumbnailFile(context, s);
      android.graphics.Bitmap bitmap;
      if (thumbFile.exists()) {
      java.lang.String absolutePath = thumbFile.getAbsolutePath();
      // decodeFile also returns null when the file cannot be decoded.
      bitmap = android.graphics.BitmapFactory.decodeFile(absolutePath);
      } else {
      bitmap = null;
      }
      return bitmap;
      }
      
      public static java.io.File thumbnailFile(final android.content.Context context, final java.lang.String s)  {
      java.io.File thumbDir = context.getExternalFilesDir("thumb");
      java.io.File thumbFile = new java.io.File(thumbDir, s);
      return thumbFile;
      }
      
}
