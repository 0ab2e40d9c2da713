/*
 * Compares FileItems by the given mode. Mode 0 puts the most recently modified first, 1 orders
 * paths alphabetically ignoring case, and 2 puts the largest files first. Any other mode treats
 * all items as equal.
 */
package app.filebrowser;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int sortMode;

    public SortComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        FileItem item1 = (FileItem) o1;
        FileItem item2 = (FileItem) o2;
        switch (sortMode) {
            case 0:
                return (item1.lastModified == item2.lastModified) ? 0
                    : ((item1.lastModified < item2.lastModified) ? 1 : -1);
            case 1:
                return item1.path.compareToIgnoreCase(item2.path);
            case 2:
                return (item1.length == item2.length) ? 0
                    : ((item1.length < item2.length) ? 1 : -1);
            default:
                return 0;
        }
    }
}
