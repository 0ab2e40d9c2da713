package app.download;

/**
 * Pairs a view with its list position.
 */
public class ViewPosition {
    public b.b.k.k view;
    public int position;

    public ViewPosition(b.b.k.k view, int i) {
        this.view = view;
        this.position = i;
    }
}
