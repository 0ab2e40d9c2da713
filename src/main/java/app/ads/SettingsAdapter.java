/*
 * Backs the settings screen's list with eight fixed rows and performs each row's action when it is
 * tapped. The constructor builds a SettingsItem for every id from 1 to 8 and fixes their display
 * order. onCreateViewHolder and onBindViewHolder show each item's icon, title and description.
 * Each ViewHolder keeps the adapter, so its click handler can read the tapped item and the
 * activity, then dispatch on the item id rather than the position. setItemDescription and
 * findIndexById let a row be updated by id after a setting changes.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadManager;
import app.filebrowser.StorageDialog;

import com.elbedex.facebook.ApprokhAppSettingsActivityS;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

import java.util.regex.Pattern;

public class SettingsAdapter extends RecyclerView.Adapter {

    /**
     * The host activity, used as the Context for items, inflation and dialogs, and handed to the
     * row actions.
     */
    public ApprokhAppSettingsActivityS activity;
    /**
     * The size matches the eight items the constructor places. getItemCount returns this length,
     * so every slot must be filled.
     */
    public SettingsItem[] items = new SettingsItem[8];

    public SettingsAdapter(ApprokhAppSettingsActivityS context) {
        this.activity = context;

        SettingsItem downloadSettings = new SettingsItem(this.activity, 1);
        SettingsItem downloadSaveLocation = new SettingsItem(this.activity, 2);
        SettingsItem inbuiltPlayer = new SettingsItem(this.activity, 3);
        SettingsItem openSourceLicense = new SettingsItem(this.activity, 4);
        SettingsItem privacyPollicy = new SettingsItem(this.activity, 5);
        SettingsItem about = new SettingsItem(this.activity, 6);
        SettingsItem freeUp = new SettingsItem(this.activity, 7);
        SettingsItem myRewards = new SettingsItem(this.activity, 8);

        // "Free Up Space" and "My Rewards" are listed first
        int i = 0;
        // The resulting order by id is 7, 8, 1, 2, 3, 4, 5, 6. Positions therefore differ from
        // ids; for example, id 1 sits at position 2.
        items[i++] = freeUp;
        items[i++] = myRewards;
        items[i++] = downloadSettings;
        items[i++] = downloadSaveLocation;
        items[i++] = inbuiltPlayer;
        items[i++] = openSourceLicense;
        items[i++] = privacyPollicy;
        items[i] = about;
    }

    /**
     * Takes an itemId, not a position. An id that no row has shows an error and changes nothing.
     * Otherwise the text is stored and the row at its position is refreshed.
     */
    public void setItemDescription(String description, int id) {
        int position = findIndexById(id);
        if (position < 0) {
            FileUtils.showMessage(activity, "Error", "Invalid item position");
            return;
        }
        items[position].description = description;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int parameter) {
        // The cast holds because onCreateViewHolder only returns this class's ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        SettingsItem item = items[parameter];
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.text.setText(item.description);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Rows are inflated with attachToRoot false; RecyclerView attaches them itself.
        View view = inflater.inflate(R.layout.approkh_app_settings_rv_s, paramViewGroup, false);
        return new ViewHolder(view, this);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * A linear scan that returns the first position whose itemId equals id, or -1 if none does.
     * Each id from 1 to 8 appears once, so findIndexById(1) returns 2.
     */
    public int findIndexById(int id) {
        int index = -1;
        for (int i = 0, c = items.length; i < c; i++) {
            if (items[i].itemId == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView title;
        public TextView text;

        public SettingsAdapter adapter;

        public ViewHolder(View paramView, SettingsAdapter adapter) {
            super(paramView);
            this.adapter = adapter;
            // The whole row is the click target. Child views are looked up once here and reused on
            // every bind.
            paramView.setOnClickListener(this);
            icon = (ImageView) paramView.findViewById(R.id.app_settings_rv_icon);
            title = (TextView) paramView.findViewById(R.id.app_settings_rv_title);
            text = (TextView) paramView.findViewById(R.id.app_settings_rv_text);
        }

        @Override
        public void onClick(View paramView) {
            ApprokhAppSettingsActivityS activity = this.adapter.activity;
            // The row's current position picks the item, and its id drives the switch, so the
            // actions do not depend on display order.
            int position = getAdapterPosition();
            SettingsItem item = this.adapter.items[position];
            // Id 6, the About row, has no case, so tapping it does nothing.
            switch (item.itemId) {
                case 1:
                    FileUtils.openDownloadSettings(activity);
                    break;

                case 2:
                    // A result other than -1 means a download is running. The destination cannot
                    // change then, so a message is shown and the click ends.
                    long idRunning = DownloadManager.findRunningId();
                    if (idRunning != -1) {
                        String message = "You can't change the download destination path while some downloads are still ongoing.";
                        FileUtils.showMessage(activity, "Message", message);
                        return;
                    } else {
                        // ensureDefaultPath is called when rootPath is null, before rootPath is
                        // passed to the storage dialog as its starting folder.
                        if (FilerokhFolderActivityS.rootPath == null) {
                            FileUtils.ensureDefaultPath(activity);
                        }
                        StorageDialog dialog = new StorageDialog(activity, null);
                        dialog.showDialog(FilerokhFolderActivityS.rootPath, null, "Save to:");
                    }
                    break;

                case 3:
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View dialogView = inflater.inflate(R.layout.approkh_app_settings_media_dia_s, null);
                    final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.app_settings_media_radio);
                    checkBox.toggle();
                    // The checkbox's final state comes from setChecked alone. It is checked only
                    // when spMediaAuto is 1, the value SettingsItem falls back to.
                    checkBox.setChecked(FilerokhFolderActivityS.spMediaAuto == 1);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setView(dialogView);
                    builder.setNegativeButton("Cancel", new DismissDialogButtonListener());
                    // Only Confirm hands the checkbox to MediaChoiceListener; Cancel just
                    // dismisses the dialog.
                    builder.setPositiveButton("Confirm", new MediaChoiceListener(adapter, checkBox, activity));
                    androidx.appcompat.app.AlertDialog mediaDialog = builder.create();
                    mediaDialog.show();
                    break;

                case 4:
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // add, not replace, puts the license list over the container's current
                    // content. addToBackStack lets the back key remove it again.
                    transaction.add(R.id.app_settings_fragment, new LicenseFragment.AppSettingsListFragment());
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;

                case 5:
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://privacy.example/static/privacy_fb.html"));
                    activity.startActivity(intent);
                    break;

                case 7:
                    LayoutInflater inflater2 = LayoutInflater.from(activity);
                    View view = inflater2.inflate(R.layout.approkh_clear_cache_s, null);
                    // Clean up gets no listener here. bindDialogButtons is called only after show,
                    // when the dialog's buttons exist.
                    AlertDialog dialog2 = new AlertDialog.Builder(activity).setView(view)
                            .setPositiveButton("Clean up", null)
                            .setNegativeButton("Cancel", new CancelDialogListener()).create();
                    // The show listener receives both the dialog and its content view, and runs
                    // when show is called below.
                    dialog2.setOnShowListener(new CacheSizeShowListener(dialog2, view));
                    dialog2.show();
                    CacheCleaner.bindDialogButtons(dialog2, view, 1);
                    break;

                case 8:
                    Context context = paramView.getContext();
                    SettingsAdapter ownerAdapter = this.adapter;
                    // If either field is still -1, the values used below to describe the redeem
                    // rate are not loaded, so the dialog is refused.
                    if (AppState.lastRefreshTime == -1
                            || AppState.cachedIndex == -1) {
                        String strTitle = "Error";
                        String msg = "Please go to the home page and re-initialize the app.";
                        FileUtils.showMessage(context, strTitle, msg);
                        return;
                    }

                    String info = AdManager.readRewardData();
                    // Pattern.quote makes the underscore a literal pattern for split. Only the
                    // first field, the point count, is used.
                    String strPattern = Pattern.quote("_");
                    String[] split = info.split(strPattern);

                    // valueOf throws NumberFormatException when the first field is not a whole
                    // number. Negative counts are then clamped to 0.
                    int count = Integer.valueOf(split[0]);
                    count = (count > 0 ? count : 0);

                    inflater = LayoutInflater.from(context);
                    ViewGroup vg = null;
                    view = inflater.inflate(R.layout.approkh_reward, vg);
                    TextView textView = (TextView) view.findViewById(R.id.reward_text);
                    info = "Total Rewards Accumulated : " + String.valueOf(count);
                    textView.setText(info);

                    // Integer division from milliseconds to whole minutes: 1800000 gives 30, and
                    // 90000 gives 1.
                    long mins = AppState.lastRefreshTime / (60 * 1000);
                    String detail = "What is a reward point?\n" +
                            "Everytime you watch a rewarded ads till to the end, you earn 1 reward point. " +
                            "You can use these reward points to remove ads.\n\n";

                    detail += String.valueOf(AppState.cachedIndex) + " points = " +
                            String.valueOf(mins) + " mins ads free\n\n" +
                            "Click REDEEM button to redeem your reward points now.";

                    textView = (TextView) view.findViewById(R.id.reward_details);
                    textView.setText(detail);
                    androidx.appcompat.app.AlertDialog.Builder bld = new androidx.appcompat.app.AlertDialog.Builder(context);
                    bld.setView(view);
                    // The clamped count, not the raw parsed value, goes to RedeemClickListener
                    // along with the context and this adapter.
                    final int count2 = count;
                    final Context c = context;
                    final SettingsAdapter redeemAdapter = ownerAdapter;
                    RedeemClickListener rcListener = new RedeemClickListener(count2, c,
                            redeemAdapter);
                    bld.setPositiveButton("Redeem", rcListener);
                    DismissOnClickListener cancelListener = new DismissOnClickListener();
                    bld.setNegativeButton("Cancel", cancelListener);
                    androidx.appcompat.app.AlertDialog dl = bld.create();
                    dl.show();
                    break;

            }
        }
    }
}
