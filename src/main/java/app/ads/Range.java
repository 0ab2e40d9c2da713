package app.ads;

// simple POJO
public class Range {

    public int start;
    public int end;
    public boolean selected;

    public Range(int start, int end, boolean selected) {
        this.start = start;
        this.end = end;
        this.selected = selected;
    }

    public static int getStart(Range range) {
        return range.start;
    }

    public static int getEnd(Range range) {
        return range.end;
    }
}
