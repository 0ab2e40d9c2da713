/*
 * Orders File objects for folder lists: mode 0 puts newer lastModified first, mode 1 compares
 * names ignoring case, and any other mode treats all files as equal.
 */
package app.filebrowser;

import java.io.File;
import java.util.Comparator;

public final class FileSortComparator implements Comparator {
    private final int order;

    public FileSortComparator(int order) {
        this.order = order;
    }

    // 0 sorts newest first, 1 sorts by name ignoring case
    @Override
    public int compare(Object o1, Object o2) {
        File file1;
        File file2;
        int result = 0;
        if (order == 0) {
            file1 = (File) o1;
            file2 = (File) o2;
            long d1 = file1.lastModified();
            long d2 = file2.lastModified();
            if (d1 != d2)
                result = (d1 < d2) ? 1 : -1;
        } else if (order == 1) {
            file1 = (File) o1;
            file2 = (File) o2;
            result = file1.getName().compareToIgnoreCase(file2.getName());
        }
        return result;
    }
}
