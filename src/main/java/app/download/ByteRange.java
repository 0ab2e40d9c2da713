/*
 * Holds a URL and a start and end byte offset used to request one range of it.
 */
package app.download;

public class ByteRange {
    public long end;
    public long start;
    public String url;

    public ByteRange(String str, long j, long j2) {
        this.start = -1L;
        this.end = -1L;
        this.url = str;
        this.start = j;
        this.end = j2;
    }
}
