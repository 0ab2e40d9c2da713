/*
 * Orders File objects by name length, shortest first, with equal lengths comparing as 0; "log" (3)
 * sorts before "report.pdf" (10). Elements that are not File throw ClassCastException.
 */
package app.filebrowser;

public class FileNameLengthComparatorAlt implements java.util.Comparator { 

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
       * The task argument is ignored.
       */
      public FileNameLengthComparatorAlt(final FileListLoadTask task)  {
      super();
      }
}
