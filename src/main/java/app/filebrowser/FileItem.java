/*
 * Holds the data for one entry of the file list: the file and its path, names, size, date, icons,
 * thumbnail size and selection state.
 */
package app.filebrowser;

public class FileItem {
      public boolean showsThumbnail;
      public java.io.File dirFile;
      public java.lang.String displayName;
      public java.lang.String extension;
      public java.io.File file;
      public int iconResId;
      public int iconWhiteResId;
      public boolean isDirectory;
      public boolean isSelectable;
      public long lastModified;
      public long length;
      public boolean hasThumbnail;
      public int position;
      public java.lang.String path;
      public int thumbHeight;
      public int thumbWidth;
      public java.lang.String title;
      public int type;
      
      
      /**
       * Length, date, position and thumbnail size start at -1 to mark them unset, and both icons
       * start as the generic file drawables; the type first set to -1 is then overwritten by the
       * parameter.
       */
      public FileItem(final int type)  {
      this.type = -1;
      this.lastModified = -1L;
      this.length = -1L;
      this.position = -1;
      this.iconResId = com.elbedex.facebook.R.drawable.lxfm_file_bg;
      this.iconWhiteResId = com.elbedex.facebook.R.drawable.lxfm_ic_file_w;
      this.thumbWidth = -1;
      this.thumbHeight = -1;
      this.type = type;
      }
	public String sizeLabel;
	public boolean selected;
	/** Drawable of the media-type badge shown over a loaded thumbnail; 0 for none. */
	public int badgeRes;
}
