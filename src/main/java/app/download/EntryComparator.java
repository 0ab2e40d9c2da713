/*
 * Compares DownloadState entries by id with the larger id first. For example, ids 7 and 3 give -1,
 * so 7 sorts before 3. The task argument is not kept.
 */
package app.download;

import java.util.Comparator;

public class EntryComparator implements Comparator {

    // newest (highest id) first
    @Override
    public int compare(Object d1, Object d2) {
        DownloadState e1 = (DownloadState) d1;
        DownloadState e2 = (DownloadState) d2;
        long date1 = e1.id;
        long date2 = e2.id;
        return date1 == date2
                ? 0
                : date1 < date2
                ? 1 : -1;
    }

    public EntryComparator(LoadEntriesTask task) {
    }
}
