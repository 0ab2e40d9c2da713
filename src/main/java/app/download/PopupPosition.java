/*
 * A plain holder whose mutable fields let code carry a dialog and a list position together as one
 * object.
 */
package app.download;

import androidx.appcompat.app.AlertDialog;

/**
 * Pairs a row's popup dialog with the row's list position.
 */
public class PopupPosition {
    public AlertDialog dialog;
    public int position;

    public PopupPosition(AlertDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }
}
