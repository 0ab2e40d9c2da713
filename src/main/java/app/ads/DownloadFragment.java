/*
 * Shows one video's thumbnail, duration and action buttons beside ad banners. A caller fills
 * videoData through bindVideo, which must happen before onActivityCreated; onActivityCreated then
 * binds that data to the views that onCreateView looked up. The first button opens a download
 * dialog from the bound JSON. The optional second button hands that JSON to page script in the
 * host activity's WebView. Banners created on entry are paused, resumed and destroyed along with
 * the fragment.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ap.ApBanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;
import com.google.android.gms.ads.AdView;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.DownloadDialog;

public class DownloadFragment extends Fragment {

    public RelativeLayout adsContainer;
    public ApBanner banner;
    public AdView adView;
    /**
     * Starts empty, so its fields stay null until bindVideo runs.
     */
    public DownloadInfo videoData = new DownloadInfo();
    public Button firstButton;
    public Button secondButton;
    public ImageView thumbView;
    public TextView durationView;

    /**
     * Pauses the AdView; onResume resumes it.
     */
    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    /**
     * Uses the view fields set by onCreateView, so that method must have run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each ad manager in AppState is optional, and with neither one set no banner is shown.
        // When createBannerView returns null, the load is skipped but showAd still runs.
        final AdManager adHelper = AppState.adMobManager;
        if (adHelper != null) {
            adView = AdManager.createBannerView(getContext(), "rectangle", adHelper);
            if (adView != null) AdManager.loadBannerInto(getContext(), adsContainer, "rectangle", adView);
            adHelper.showAd(getActivity());
        }
        ApAdManager apAdManager = AppState.apAdManager;
        if (apAdManager != null) {
            banner = ApAdManager.createBanner(getActivity());
            if (banner != null) ApAdManager.attachBanner(adsContainer, banner, "banner_rect");
            apAdManager.showAd(getActivity());
        }

        Bundle args = getArguments();
        // Only when the arguments carry bundle_no_vid_list true. The cast throws unless
        // getActivity() returns a WvrokhActivityS.
        if (args != null && args.getBoolean("bundle_no_vid_list", false))
            WebJsInterface.showFragmentContainer((WvrokhActivityS) getActivity());

        // Setting video data to the views.
        final JSONObject json = videoData.json;
        // The listeners capture json as it is at this moment, so a bindVideo call made later does
        // not change what the buttons use.
        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (json != null) {
                    String videoURL;
                    try {
                        // The null fallback lets a missing videoURL be reported to the user
                        // instead of passing an empty string to Uri.parse.
                        videoURL = json.optString("videoURL", null);
                        if (videoURL == null) {
                            FileUtils.showMessage(getContext(), "Error", "No Available Video To Download");
                            return;
                        }
                        // getString throws JSONException when "name" is absent, and the catch
                        // below shows the error. quality and from may be null.
                        String videoTitle = json.getString("name");
                        String quality = json.optString("extra", null);
                        String from = json.optString("from", null);
                        launchDownload(getContext(), videoTitle, videoURL, from, quality);
                    } catch (JSONException e) {
                        FileUtils.showMessage(getContext(), "Error", "Name is missin");
                    }
                }
                else FileUtils.showMessage(getContext(), "Error", "JSON string is missing");
            }
        });
        // The second button appears only when extraButton is set: its key is the label and its
        // value is the script to run.
        if (AppState.extraButton != null) {
            secondButton.setText(AppState.extraButton.key);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    WvrokhActivityS wvrokhActivityS = (WvrokhActivityS) getActivity();
                    WebView webView = null;
                    if (wvrokhActivityS != null) webView = wvrokhActivityS.webView;
                    if (webView != null && json != null) {
                        // The JSON is stored under a random key, and the script receives only that
                        // key in double quotes. Pattern.quote makes the placeholder's | characters
                        // literal. For example, a value f(<|lee_replace|>) with key 0.42 loads
                        // javascript:f("0.42").
                        String jsonKey = String.valueOf(Math.random());
                        WebJsInterface.DATA_HOLDER.put(jsonKey, json.toString());
                        webView.loadUrl("javascript:" + AppState.extraButton.value.replaceAll(Pattern.quote("<|lee_replace|>"), "\"" +jsonKey+"\""));
                    }
                    else FileUtils.showMessage(getContext(), "Message", "Either Webview or JSON string is missing");
                }
            });
        }

        // After bindVideo this is not null, because optString returns an empty string for a
        // missing key. It is null only when bindVideo never ran.
        if (videoData.thumbnail != null) {
            int size = getResources().getDimensionPixelSize(R.dimen.vlist_img_max);
            // The request is cloned so the shared builder is left unchanged. It also skips the
            // cross-fade and asks for a square of vlist_img_max pixels on each side.
            GlideRequestBuilder request = ((GlideRequestManager) Glide.with(this)).asDrawable()
                .clone().noCrossFade().override(size, size);
            request.load(videoData.thumbnail);
            request.diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbView);
        }
        else {
            // Clears any image left in the view from an earlier binding.
            thumbView.setImageDrawable(null);
        }
        durationView.setText(videoData.duration);
    }

    @Override
    public void onDestroy() {
        // Both banners are released here, and either one may be null if its manager was absent.
        if (adView != null) {
            adView.destroy();
        }
        if (banner != null) {
            banner.destroy();
        }
        super.onDestroy();
    }

    public static void launchDownload(Context context, String title, String videoUrl, String from, String quality) {
        // The dialog does its work in its constructor and the instance is not kept. Note that its
        // argument order puts quality before from.
        new DownloadDialog(context, title, Uri.parse(videoUrl), quality, from);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.approkh_fragment_download_s, container, false);

        firstButton = layout.findViewById(R.id.act_dls_btn1);
        secondButton = layout.findViewById(R.id.act_dls_btn2);
        thumbView = layout.findViewById(R.id.act_dls_thumb);
        durationView = layout.findViewById(R.id.act_dls_duration);
        adsContainer = layout.findViewById(R.id.ads_container);

        return layout;
    }

    /**
     * json must not be null. Keys that are missing become empty strings.
     */
    public void bindVideo(JSONObject json) {
        videoData.json = json;
        videoData.duration = json.optString("duration");
        videoData.thumbnail = json.optString("thumb");
        videoData.videoId = json.optString("videoID");
        videoData.url = json.optString("videoURL");
    }

}
