/*
 * Home screen that takes a link, checks storage permission and opens the browser screen. At
 * creation, loadAppSettings reads the bundled JSON settings and scripts into static state. It then
 * decides whether ad managers are built now or an ads-free period is timed, and starts a billing
 * check. onPurchasesUpdated handles a bought remove-ads item and clears the ad managers.
 * getSaveFolder is a static helper that the download dialog also uses.
 */
package com.elbedex.facebook;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import app.ads.AdManager;
import app.ads.ApAdManager;
import app.ads.AppState;
import app.ads.DownloadInputController;
import app.ads.FileUtils;
import app.ads.PermissionClickListener;
import app.ads.PurchaseHandler;
import app.ads.SlowSpeedSetting;
import app.ads.ShowResultTask;
import app.ads.StringPair;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * When set, this takes precedence over the sp_save_loc preference in getSaveFolder.
     */
    public static String saveDir;

    /**
     * True between onResume and onPause.
     */
    public boolean isActive;
    public DownloadInputController inputController;
    public View permissionButton;
    public BillingClient adController;
    public AlertDialog purchaseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inputController = new DownloadInputController(this);
        permissionButton = findViewById(R.id.storage_permission_btn);
        // Tapping the button asks for write storage access; onResume hides it once access is
        // granted.
        permissionButton.setOnClickListener(new PermissionClickListener(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1));
        loadAppSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Checked on every resume because the permission can change while the screen is away.
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        permissionButton.setVisibility(granted ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // When hideDummy reports true the back press is consumed and the activity stays.
        if (!inputController.hideDummy())
            super.onBackPressed();
    }

    public void browse_fb(View view) {
        String url = inputController.inputText.getText().toString().trim();
        Intent intent = new Intent(this, WvrokhActivityS.class);
        // A typed link is sent to the browser screen with the download flag set. An empty field
        // opens the browser screen plainly, flagged when the package com.facebook.katana is not
        // installed.
        if (url.length() > 0) {
            intent.putExtra("intent_uri_str", url);
            intent.putExtra("intent_fb_dl", true);
        } else {
            try {
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
            } catch (PackageManager.NameNotFoundException e) {
                intent.putExtra("intent_fb_not_installed", true);
            }
        }
        startActivity(intent);
    }

    public void exitApp() {
        finishAffinity();
    }

    /**
     * Resolution order is the static saveDir, then the sp_save_loc preference, then an "FB
     * Downloads" folder in the public Downloads directory. The folder is created when missing, and
     * the path is returned whether or not mkdirs succeeds.
     */
    public static String getSaveFolder(Context context) {
        String path = saveDir;
        if (path == null)
            path = FileUtils.stringPref(context, "sp_save_loc", null);
        if (path == null)
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FB Downloads").getAbsolutePath();
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        return path;
    }

    /** Fills the app's state from the bundled settings (assets/app_settings.json) and the browser's scripts. */
    public void loadAppSettings() {
        AppState.downloadButtonScript = readAsset(this, "fab_download.js");
        // Both scripts hold the same asset text, which is null if readAsset could not read it.
        AppState.pageLoadScript = AppState.downloadButtonScript;
        JSONObject settings;
        try {
            // Any parse failure returns early, so no ad managers, message or billing check are set
            // up in that case.
            settings = new JSONObject(readAsset(this, "app_settings.json"));
        } catch (Exception e) {
            return;
        }
        PurchaseHandler.productSku = settings.optString("product_sku", null);
        // -1 marks an absent key. A lastRefreshTime of -1 turns the ads-free period below off.
        AppState.cachedIndex = settings.optInt("reward_points_needed", -1);
        AppState.lastRefreshTime = settings.optLong("reward_ads_free_millis", -1);
        JSONObject extraButton = settings.optJSONObject("extra_button");
        if (extraButton != null)
            AppState.extraButton = new StringPair(extraButton.optString("label"), extraButton.optString("js"));
        JSONObject slowSpeed = settings.optJSONObject("slow_speed");
        if (slowSpeed != null)
            FileUtils.slowSpeedSetting = new SlowSpeedSetting(slowSpeed.optInt("threads", 1), slowSpeed.optInt("chunk_bytes"), slowSpeed.optBoolean("selected"));

        // Cleared first, so ad managers exist only if createAdManagers runs below.
        AppState.adMobManager = null;
        AppState.apAdManager = null;
        // sp_ads_remove holds "_remove" (or nothing) while no remove-ads purchase is found, its token once bought
        String adsRemoved = FileUtils.stringPref(this, "sp_ads_remove", null);
        if (adsRemoved == null || adsRemoved.equals("_remove")) {
            // Redeemed points give an ads-free period from the stored time ("points_time", time scrambled)
            String redeemed = AdManager.readRewardData().split(Pattern.quote("_"))[1];
            // Example: if scrambleValue(..., false) yields 1,000,000 and lastRefreshTime is
            // 86,400,000, the period ends at 87,400,000 ms since the epoch.
            long adsFreeEnd = redeemed.equals("null") || AppState.lastRefreshTime == -1 ? 0
                    : AdManager.scrambleValue(Long.parseLong(redeemed), false) + AppState.lastRefreshTime;
            // While that end lies in the future, no ads are created now. Instead a daemon Timer
            // runs ShowResultTask with the reward_end settings at that moment. Otherwise the ad
            // managers are built at once.
            if (adsFreeEnd > System.currentTimeMillis())
                new Timer(true).schedule(new ShowResultTask(this, settings.optJSONObject("reward_end")), new Date(adsFreeEnd));
            else
                createAdManagers(settings);
        }
        JSONObject message = settings.optJSONObject("message");
        if (message != null)
            FileUtils.showResponse(this, message);
        // The billing check runs on every launch after the ad decision, with the offer settings,
        // whether or not ads were set up.
        PurchaseHandler.startBilling(this, "purchase_check", settings.optJSONObject("offer"), null);
    }

    /**
     * Builds one manager for each ad network object present; a missing object leaves its AppState
     * slot null. optString with a null default keeps absent unit ids null, while optBoolean
     * defaults to false.
     */
    public void createAdManagers(JSONObject settings) {
        JSONObject admob = settings.optJSONObject("admob");
        if (admob != null) {
            AdManager adManager = new AdManager(this, admob.optString("app_id"), admob.optString("interstitial_id", null));
            adManager.bannerUnitId = admob.optString("banner_id", null);
            adManager.rectangleUnitId = admob.optString("rectangle_id", null);
            adManager.largeBannerUnitId = admob.optString("large_banner_id", null);
            adManager.smartBannerAllowed = admob.optBoolean("smart_banner");
            adManager.showOnOpen = admob.optBoolean("show_on_open");
            adManager.showOnNav = admob.optBoolean("show_on_nav");
            AdManager.customDialogInterstitial = admob.optBoolean("countdown_interstitial");
            AdManager.customDialogReward = admob.optBoolean("countdown_reward");
            // Rewarded ads are set up only when rewarded_id is present, and missing counts default
            // to -1.
            if (admob.has("rewarded_id")) {
                adManager.rewardState = new AdManager.RewardState(admob.optString("rewarded_id"), admob.optInt("reward_min_shows", -1),
                        admob.optInt("reward_every", -1), admob.optInt("reward_points", -1));
                adManager.rewardState.reloadOnOpen = admob.optBoolean("reward_reload_on_open");
                adManager.rewardState.reloadAfterClose = admob.optBoolean("reward_reload_after_close");
                adManager.rewardState.rewardedAd = FileUtils.loadRewardedAd(this, adManager);
            }
            AppState.adMobManager = adManager;
        }
        JSONObject ap = settings.optJSONObject("ap");
        if (ap != null) {
            ApAdManager apAdManager = new ApAdManager(this, ap.optString("app_id"), ap.optString("app_key"),
                    ap.optString("ad_type", null), ap.optBoolean("test_mode"));
            apAdManager.placementType = ap.optString("placement", null);
            apAdManager.banner360Enabled = ap.optBoolean("banner_360");
            apAdManager.showOnOpen = ap.optBoolean("show_on_open");
            apAdManager.showOnNav = ap.optBoolean("show_on_nav");
            AppState.apAdManager = apAdManager;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (purchaseDialog != null)
            purchaseDialog.dismiss();
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
            return;
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(PurchaseHandler.productSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                FileUtils.stringPref(this, "sp_ads_remove", purchase.getPurchaseToken());
                AppState.adMobManager = null;
                AppState.apAdManager = null;
                if (!purchase.isAcknowledged())
                    PurchaseHandler.startBilling(this, "purchase_ack", null, purchase);
                FileUtils.showMessage(this, "Thank You", "The ads are removed.");
            }
        }
    }

    /**
     * Reads the whole asset in 8 KB chunks and decodes it as UTF-8. Any IOException gives null,
     * which callers must accept.
     */
    public static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
