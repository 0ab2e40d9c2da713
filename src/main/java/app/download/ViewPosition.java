package app.download;

import androidx.appcompat.app.AlertDialog;

/**
 * Pairs a view with its list position.
 */
public class ViewPosition {
    public AlertDialog view;
    public int position;

    public ViewPosition(AlertDialog view, int i) {
        this.view = view;
        this.position = i;
    }
}
