/*
 * Orders FileItems by ascending position, comparing the longs directly rather than subtracting
 * them, which avoids overflow.
 */
package app.filebrowser;

import java.util.Comparator;

public final class ItemKeyComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        long pos1 = ((FileItem) o1).position;
        long pos2 = ((FileItem) o2).position;
        return (pos1 == pos2) ? 0 : ((pos1 < pos2) ? -1 : 1);
    }

}
