package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

/*
 * Click listener that stores the automatic media choice setting.
 */
public final class MediaChoiceListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final SettingsAdapter settingsList;
    public final CheckBox autoCheckBox;

    /*
     * Construct a new DialogInterface#OnClickListener.
     * @param settingsList A reference to the SettingsAdapter.
     * @param autoCheckBox A reference to the CheckBox.
     * @param context A context used to save the preference
     */
    public MediaChoiceListener(SettingsAdapter settingsList, CheckBox autoCheckBox, Context context) {
        this.settingsList = settingsList;
        this.autoCheckBox = autoCheckBox;
        this.context = context;
    }

    /*
     * @see android.content.DialogInterface#OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Dismiss the dialog
        dialog.dismiss();

        // The item with id 3 holds the current value as "Yes" or "No". The comparison ignores
        // case, so nothing is saved or refreshed when the choice is unchanged.
        String oldSetting = settingsList.items[settingsList.findIndexById(3)].description;
        String newSetting = autoCheckBox.isChecked() ? "Yes" : "No";
        if (!oldSetting.equalsIgnoreCase(newSetting)) {
            // Stored as 1 for yes and 2 for no.
            FilerokhFolderActivityS.spMediaAuto = autoCheckBox.isChecked() ? 1 : 2;

            FileUtils.intPref(context, "sp_media_auto", FilerokhFolderActivityS.spMediaAuto);
            settingsList.setItemDescription(newSetting, 3);
        }
    }
}
