/*
 * Handles the dialog's Abort button: the first click shows Aborting..., hides the progress views
 * and sets the shared TransferState's aborted flag, and later clicks return at once.
 */
package app.filebrowser;

import android.view.View;

public class AbortClickListener implements View.OnClickListener {
    public final AbortShowListener showListener;


    public AbortClickListener(AbortShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        // already aborting
        if (showListener.state.aborted) {
            return;
        }
        showListener.outer.actionText.setText("Aborting...");
        showListener.outer.ongoingText.setVisibility(View.GONE);
        showListener.outer.progressBar.setVisibility(View.GONE);
        showListener.outer.percentText.setVisibility(View.GONE);
        showListener.outer.totalText.setVisibility(View.GONE);
        showListener.state.aborted = true;
    }
}
