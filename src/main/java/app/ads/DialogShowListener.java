/*
 * Fills a quality-picker dialog once it is visible and handles its positive button. On show it
 * gives the list a QualityAdapter built from the JSON items. It then replaces the positive
 * button's click handler. Pressing it with nothing selected shows an alert and keeps the dialog
 * open. With a selection, it dismisses the dialog and passes the chosen option's name, url and
 * urlExtra, plus the page url, to DownloadFragment.launchDownload.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final RecyclerView recyclerView;
    public final JSONArray items;
    public final AlertDialog dialog;
    public final Context context;
    public final String url;

	public DialogShowListener(Context context, RecyclerView recyclerView, JSONArray items, AlertDialog dialog, String url) {
		this.context = context;
		this.recyclerView = recyclerView;
		this.items = items;
		this.dialog = dialog;
		this.url = url;
	}
	
    public void onShow(final DialogInterface dialogInterface) {
        final QualityAdapter adapter = new QualityAdapter(items);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
		recyclerView.setAdapter(adapter);
        // Setting the listener on the button itself after show stops AlertDialog from closing
        // automatically on click; getButton only returns the button once the dialog has been
        // shown.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // -1 means no quality has been selected yet.
                if (adapter.selectedIndex == -1) {
                    FileUtils.showMessage(context, "Alert", "Select a quality to begin downloading.");
                    return;
                }
                dialogInterface.dismiss();
                VideoOption item = adapter.options[adapter.selectedIndex];
                DownloadFragment.launchDownload(context, item.name, item.url, url, item.urlExtra);
            }
        });
    }
}
