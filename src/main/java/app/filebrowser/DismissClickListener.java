/*
 * Closes whichever dialog it is attached to, whatever button was pressed.
 */
package app.filebrowser;

public final class DismissClickListener implements android.content.DialogInterface.OnClickListener{ 
      
      @Override
      public void onClick(final android.content.DialogInterface dialogInterface, final int n){
      dialogInterface.dismiss();
      }
      
      public DismissClickListener()  {
      }

}
