/*
 * Fills the Free Up Space dialog's text with the current total size of the app's cache folders
 * each time the dialog is shown.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.elbedex.facebook.R;

/**
 * Free Up Space dialog: once shown it tells how much the app's caches hold.
 */
public final class CacheSizeShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final View view;

    public CacheSizeShowListener(AlertDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // onShow runs on the UI thread, so the recursive walk of the caches runs there too.
        // Reopening the dialog measures again.
        long size = CacheCleaner.cacheSize(dialog.getContext());
        TextView textView = (TextView) view.findViewById(R.id.clear_cache_text);
        textView.setText("Cached files take " + Formatter.formatFileSize(dialog.getContext(), size) + ".");
    }
}
