package app.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbedex.facebook.ApprokhAppSettingsActivityS;
import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.json.JSONObject;

/** Part of FileUtils while the areas are written apart; merged into FileUtils afterwards. */
public class FileUtilsAds extends FileUtilsBrowser {

    /**
     * Slow-speed download settings given by the app settings: start = threads, end = chunk size in
     * bytes. While set it wins over the saved sp_slow_speed_* values; unless selected, applying the
     * download settings drops it.
     */
    public static Range slowSpeedRange;

    /** A message from the app settings ("title", "text", "url", "ok", "cancel", "purpose"; purpose 1 exits the app). */
    public static void showResponse(MainActivity activity, JSONObject response) {
        if (response == null)
            return;
        AppState.MediaInfo info = PurchaseHandler.buildDialogData(response, response.optInt("purpose", 0));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(info.title);
        builder.setMessage(info.path);
        builder.setPositiveButton(info.extra, new OpenLinkDialogListener(info, activity));
        builder.setNegativeButton(info.from, new ThreadsDialogClickListener(info, activity));
        builder.setCancelable(info.id != 1);
        builder.show();
    }

    /** The remove-ads offer: its OK button and its picture start the purchase. */
    public static void showPurchaseMessage(MainActivity activity, JSONObject data) {
        AppState.MediaInfo info = PurchaseHandler.buildDialogData(data, 0);
        View view = LayoutInflater.from(activity).inflate(R.layout.approkh_purchase_dia_s, null);
        TextView textView = view.findViewById(R.id.purchase_dia_text);
        textView.setText(info.path);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(info.title);
        builder.setView(view);
        builder.setPositiveButton(info.extra, null);
        builder.setNegativeButton(info.from, new DismissClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PurchaseDialogListener(dialog, activity));
        view.findViewById(R.id.purchase_dia_img).setOnClickListener(new PurchaseAltDialogListener(dialog, activity));
    }

    /** Shown while the store opens; the purchases listener closes it when the buy flow ends. */
    public static AlertDialog createPurchaseDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Remove Ads");
        builder.setMessage("Opening the store...");
        builder.setNegativeButton("Close", new DismissClickListener2());
        return builder.create();
    }

    public static void showRewardedAd(Activity activity, AdManager adManager, AdManager.RewardState state) {
        state.rewarded = false;
        state.rewardedAd.show(activity, new RewardedCallback(adManager, state, activity));
    }

    public static RewardedAd loadRewardedAd(Activity activity, AdManager adManager) {
        RewardedAd rewardedAd = new RewardedAd(activity, adManager.rewardState.adUnitId);
        rewardedAd.loadAd(AdManager.buildAdRequest(), new RewardedLoadCallback(adManager.rewardState));
        return rewardedAd;
    }

    /** A rewarded ad that didn't run to its end is made up for by the interstitial, shown now. */
    public static void reloadRewardAd(Activity activity, AdManager adManager) {
        adManager.rewardState.rewardPending = true;
        adManager.showAd(activity);
    }

    /** Threads and chunk size (KB) for new downloads, starting from the saved values. */
    public static void openDownloadSettings(ApprokhAppSettingsActivityS activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.approkh_dl_settings_dia_s, null);
        TextView threadsText = view.findViewById(R.id.dl_settings_threads_text);
        SeekBar threadsBar = view.findViewById(R.id.dl_settings_threads);
        TextView chunksText = view.findViewById(R.id.dl_settings_chunks_text);
        SeekBar chunksBar = view.findViewById(R.id.dl_settings_chunks);
        int threads = FileUtils.intPref(activity, "sp_slow_speed_threads", -1);
        int chunks = FileUtils.intPref(activity, "sp_slow_speed_chunks", -1);
        threadsBar.setProgress(threads == -1 ? 1 : threads);
        chunksBar.setProgress(chunks == -1 ? 0 : chunks);
        threadsText.setText("No. of threads: " + threadsBar.getProgress());
        // Below 30 KB a request isn't limited (see ChunkDownloader), so it shows as infinite
        ChunkSizeSeekListener chunkListener = new ChunkSizeSeekListener(30, chunksText);
        chunkListener.onProgressChanged(chunksBar, chunksBar.getProgress(), false);
        threadsBar.setOnSeekBarChangeListener(new ThreadsSeekListener(threadsText, threadsBar));
        chunksBar.setOnSeekBarChangeListener(chunkListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Download Settings");
        builder.setView(view);
        builder.setPositiveButton("Apply", null);
        builder.setNegativeButton("Cancel", new DismissClickListener());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ApplySettingsOnShowListener(dialog, threadsBar, activity, chunksBar));
        dialog.show();
    }
}
