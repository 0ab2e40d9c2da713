/*
 * Orders File objects by name length, shortest first, and treats equal lengths as equal; for
 * example "a.txt" (5) comes before "notes.txt" (9). Elements that are not File throw
 * ClassCastException.
 */
package app.filebrowser;

public class FileNameLengthComparator implements java.util.Comparator { 

      @Override
      public int compare(java.lang.Object first, java.lang.Object second) {
      int firstLength = ((java.io.File) first).getName().length();
      int secondLength = ((java.io.File) second).getName().length();
      int result;
      if (firstLength != secondLength) {
      if (firstLength < secondLength) {
      result = -1;
      } else {
      result = 1;
      }
      } else {
      result = 0;
      }
      return result;
      }
      
       
      /**
       * The task argument is not kept.
       */
      public FileNameLengthComparator(final FileListLoadTask task)  {
      super();
      }
}
