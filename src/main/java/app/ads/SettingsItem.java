/*
 * Builds the icon, title and description for one settings row from its id, 1 to 8; SettingsAdapter
 * creates one item per id. Most descriptions are fixed text. The save folder, the in-built player
 * choice and the reward count are read when the item is built, so they show the state at that
 * moment. An id outside 1 to 8 leaves iconRes at 0 and both strings null.
 */
package app.ads;

import android.content.Context;

import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public class SettingsItem {
    public int iconRes;
    public String title;
    /**
     * This field is mutable: SettingsAdapter.setItemDescription replaces it after a setting
     * changes.
     */
    public String description;
    public int itemId;

    public SettingsItem(Context context, int itemId) {
        this.itemId = itemId;
        String str;
        switch (itemId) {
            case 1:
                iconRes = R.drawable.app_ic_settings_dl;
                title = "Download Settings";
                str = "Tweaks download speed settings";
                description = str;
                break;

            case 2:
                iconRes = R.drawable.app_ic_settings_folder;
                title = "Download Save Location";
                str = MainActivity.getSaveFolder(context);
                description = str;
                break;

            case 3:
                iconRes = R.drawable.app_ic_settings_media_d;
                title = "Use In-Built Player To View Media Files";
                // spMediaAuto is a shared cache in which -1 means not loaded. The stored
                // preference is read only in that case, and if none is stored the value becomes 1.
                // So a fresh install shows Yes, while a stored 0 shows No.
                int readIntPref = FilerokhFolderActivityS.spMediaAuto;
                final int defVal = -1;
                if (readIntPref == defVal) {
                    readIntPref = FileUtils.intPref(context, "sp_media_auto", defVal);
                    FilerokhFolderActivityS.spMediaAuto = readIntPref;
                    if (readIntPref == defVal) {
                        readIntPref = FilerokhFolderActivityS.spMediaAuto = 1;
                    }
                }
                str = (readIntPref == 1) ? "Yes" : "No";
                description = str;
                break;

            case 4:
                iconRes = R.drawable.app_ic_settings_extension;
                title = "Open Source Libraries";
                str = "Licenses of various libraries used in this app.";
                description = str;
                break;

            case 5:
                iconRes = R.drawable.app_ic_settings_privacy;
                title = "Privacy Policy";
                str = "Click here to read our privacy policy";
                description = str;
                break;

            case 6:
                iconRes = R.drawable.app_ic_settings_about;
                title = "About";
                String name = context.getString(R.string.app_name);
                // The version text is fixed here, not read from the package.
                String strFormat = "v" + "1.0.6";
                String appinfo = name + " " + strFormat;
                description = appinfo;
                break;

            case 7:
                iconRes = R.drawable.ic_clear_cache;
                title = "Free Up Space";
                str = "Clear caches and free up space";
                description = str;
                break;

            case 8:
                iconRes = R.drawable.ic_reward;
                title = "My Rewards";
                String info = AdManager.readRewardData();
                // The reward data is an underscore-separated string whose first field is the point
                // count. A zero or negative count shows as 0, and a non-numeric field makes
                // valueOf throw.
                String[] split = info.split("_");

                int rewardPoints = Integer.valueOf(split[0]);
                if (rewardPoints <= 0) {
                    rewardPoints = 0;
                }
                str = "Rewards Collected : " + rewardPoints;
                description = str;
                break;

        }
    }

}
