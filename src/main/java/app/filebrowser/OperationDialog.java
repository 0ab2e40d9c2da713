/*
 * Builds and at once shows a non-cancelable progress dialog for a file operation, taking the title
 * and labels from the action text. The view fields are public so other classes, such as
 * AbortClickListener, can change them. The Abort button gets its real handler from
 * AbortShowListener after showing, and that listener shares the given TransferState.
 */
package app.filebrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.io.File;

public class OperationDialog {
    public AlertDialog dialog;
    public TextView actionText;
    public TextView ongoingText;
    public ProgressBar progressBar;
    public TextView percentText;
    public TextView totalText;

    /**
     * Must run on the UI thread, since the dialog is shown before the constructor returns; file is
     * the destination and may be null.
     */
    public OperationDialog(FilerokhFolderActivityS activity, File file,
                    String action, TransferState transferState) {

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.filerokh_cmd_dia_s, null);
        TextView actionInfoText = dialogView.findViewById(R.id.lxfm_cmd_dia_action);
        TextView destText = dialogView.findViewById(R.id.lxfm_cmd_dia_destination);
        TextView titleText = dialogView.findViewById(R.id.lxfm_cmd_dia_title);
        actionText = dialogView.findViewById(R.id.lxfm_cmd_dia_taction);
        ongoingText = dialogView.findViewById(R.id.lxfm_cmd_dia_ongoing);
        progressBar = dialogView.findViewById(R.id.lxfm_cmd_dia_progress);
        percentText = dialogView.findViewById(R.id.lxfm_cmd_dia_percent);
        totalText = dialogView.findViewById(R.id.lxfm_cmd_dia_total);
        // ui setup
        String title = "Title";
        // The recognised actions are copy, move, delete, and any text starting with cp_, which
        // counts as paste. Any other action keeps the placeholder title Title and the layout's own
        // action label.
        boolean isCopy = action.equals("copy");
        boolean isMove = action.equals("move");
        boolean isDelete = action.equals("delete");
        boolean isCopyPaste = action.startsWith("cp_");
        // title
        if (isCopy) {
            title = "Copy";
            actionText.setText("Copying...");
        } else if (isMove) {
            title = "Move";
            actionText.setText("Moving...");
        } else if (isDelete) {
            title = "Delete";
            actionText.setText("Deleting...");
        } else if (isCopyPaste) {
            title = "Paste";
            actionText.setText("Pasting...");
        }
        titleText.setText(title);
        // copy (copy_to) and move (move_to) info
        if (isDelete) {
            actionInfoText.setVisibility(View.GONE);
            destText.setVisibility(View.GONE);
        } else if (file != null) {
            if (isCopy) {
                actionInfoText.setText("Copy to : ");
            } else if (isMove) {
                actionInfoText.setText("Move to : ");
            } else if (isCopyPaste) {
                actionInfoText.setText("Paste to :");
            }
            destText.setText(file.getAbsolutePath());
        }
        ongoingText.setText(null);
        progressBar.setProgress(3);
        percentText.setText("0%");
        totalText.setText(null);

        // custom view with an "Abort" negative button
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        // A null listener here would let a click dismiss the dialog; AbortShowListener replaces it
        // after show, and setCancelable(false) keeps Back and outside taps from closing it.
        builder.setNegativeButton("Abort", null);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(new AbortShowListener(this, transferState));
        dialog.show();
    }
}
