/*
 * Shows progress for one item of a multi-file operation on the OperationDialog's views: the
 * current file with its label, and its position out of the total.
 */
package app.filebrowser;

public final class ItemTextUpdater implements java.lang.Runnable{
     public final app.filebrowser.OperationDialog holder;
      public final java.io.File file;
      public final java.lang.String label;
      public final int index;
      public final int total;
      
      @Override
      public void run(){
      app.filebrowser.OperationDialog dialogHolder = holder;
      java.lang.String ongoing = file.getName()+" [" + label+"]";
      dialogHolder.ongoingText.setText(ongoing);
      int current = index;
      int count = total;
      // For file "clip.mp4" with index 3 and total 10, the two views read "clip.mp4 [label]" and
      // "3/10"; these are view updates, so this must run on the thread that owns the views.
      dialogHolder.totalText.setText(""+current + "/" + count);
      }
      
      
      public ItemTextUpdater(final app.filebrowser.OperationDialog holder, final java.io.File file, final java.lang.String label, final int index, final int total)  {
      super();
      this.holder = holder;
      this.file = file;
      this.label = label;
      this.index = index;
      this.total = total;
      }
}
