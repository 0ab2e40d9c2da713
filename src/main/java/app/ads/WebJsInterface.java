/*
 * Bridges page JavaScript to the app: scripts call the @JavascriptInterface methods on the
 * WebView's bridge thread, not the UI thread. interface_callback parses a JSON message and
 * switches on its interface_cb_id to open a video list or download fragment, start an HTTP request
 * through FileUtils, or pass chosen formats on. Any work that touches views is first posted to the
 * UI thread. setData and getData share the static DATA_HOLDER map, so values outlive any one
 * instance, and ffmpegSupport caches its probe result in DownloadUtils.
 */
package app.ads;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.download.DownloadUtils;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;

import ffmpeg.FfmpegExecutor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebJsInterface {

    public static final String INTERFACE = "MYFBJS";
    public static final String JS_REPLACEMENT = "<|lee_replace|>";

    public WvrokhActivityS activity;

    /**
     * Lets the fragment container fill the screen: it is stretched to match its parent, the
     * floating button is hidden, and the bottom navigation is pushed below the screen edge.
     */
    public static void showFragmentContainer(WvrokhActivityS activity) {
        activity.fragmentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        activity.fab.setVisibility(View.GONE);

        // negative bottom margin of one action bar height
        RelativeLayout.LayoutParams bottomNavLP = (RelativeLayout.LayoutParams) activity.bottomNav.getLayoutParams();
        bottomNavLP.bottomMargin = -activity.getResources().getDimensionPixelSize(R.dimen.cxwbv_actionBarSize);
    }

    /**
     * Static, so every interface instance shares one key/value store for the whole process; an
     * entry stays until getData is called with remove set, or until it is overwritten.
     */
    public static HashMap<String, String> DATA_HOLDER = new HashMap<>();

    public WebJsInterface(WvrokhActivityS activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void test(String msg) {
        FileUtils.showMessage(activity, "Alert", msg);
    }

    /**
     * @param data : Data sent back by the JS code
     */
    @JavascriptInterface
    public void interface_callback(final String data) {
        // Bridge calls arrive off the UI thread, so parsing and all fragment and dialog work are
        // posted to it; data is final so the anonymous Runnable can capture it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing or mistyped key throws JSONException, which is caught below and
                    // shown as an Error dialog; an unknown interface_cb_id matches no case and
                    // does nothing.
                    JSONObject json = new JSONObject(data);
                    String callbackId = json.getString("interface_cb_id");
                    switch (callbackId) {
                        // data = JSON array of videos
                        case "if_cb_fab":
                            JSONArray jsonArray = json.getJSONArray("data");
                            int length = jsonArray.length();
                            // The count picks one of three outcomes: two or more videos open
                            // VideoListFragment over the whole array, exactly one goes straight to
                            // DownloadFragment, and zero shows the explanatory message.
                            if (length > 0) {
                                // The WebView is paused before the fragment is added on top of it.
                                activity.webView.onPause();
                                Fragment fragment;
                                if (length > 1) {
                                    VideoListFragment listFragment = new VideoListFragment();
                                    listFragment.videoArray = jsonArray;
                                    fragment = listFragment;
                                } else {
                                    DownloadFragment downloadFragment = new DownloadFragment();
                                    Bundle args = new Bundle();
                                    args.putBoolean("bundle_no_vid_list", true);
                                    downloadFragment.setArguments(args);
                                    downloadFragment.bindVideo(jsonArray.getJSONObject(0));
                                    fragment = downloadFragment;
                                }
                                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                                transaction.add(R.id.fragment, fragment);
                                // Added to the back stack, so Back pops the fragment and returns
                                // to the page.
                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else {
                                FileUtils.showMessage(activity, "Message", "No downloadable videos found.\n\nSome videos are private and can only be downloaded after login to your Facebook account. In that case, please login to your  account first.\n\n However, if there are videos but you are getting this message, then please refresh the page and click the download button again.");
                            }
                            break;

                        // url request, optionally with a custom http request
                        case "if_cb_http":
                            json = json.getJSONObject("data");
                            String src = json.getString("url");
                            String callbackId2 = json.getString("callback_id");
                            // Stays null when the script sends no http_request object, and
                            // requestUrl is then called with null.
                            FileUtils.RequestData httpRequest = null;
                            // is custom request sent ?
                            JSONObject httpRequestObj = json.optJSONObject("http_request");
                            if (httpRequestObj != null) {
                                httpRequest = new FileUtils.RequestData();
                                // cookies go only to the origin of the page shown
                                Uri page = Uri.parse(String.valueOf(activity.webView.getUrl()));
                                Uri target = Uri.parse(src);
                                // The cookie is attached only when the script asks for it, the
                                // target has a host, and the target's scheme plus authority equal
                                // the page's. For example, a page and a target both on https with
                                // the same host and port get the cookie, while a target on another
                                // host or on http does not.
                                if (httpRequestObj.optBoolean("cookies", false) && target.getHost() != null
                                        && (target.getScheme() + "://" + target.getEncodedAuthority()).equals(page.getScheme() + "://" + page.getEncodedAuthority())) {
                                    httpRequest.cookie = CookieManager.getInstance().getCookie(src);
                                }
                                JSONObject headersObj = httpRequestObj.optJSONObject("headers");
                                if (headersObj != null) {
                                    httpRequest.headers = new HashMap<>();
                                    Iterator<String> keys = headersObj.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        // optString turns any value type into text, so numeric or
                                        // boolean header values are sent as strings.
                                        String value = headersObj.optString(key);
                                        httpRequest.headers.put(key, value);
                                    }
                                }
                                // A null fallback means missing keys leave these fields null
                                // rather than empty.
                                httpRequest.method = httpRequestObj.optString("method", null);
                                httpRequest.data = httpRequestObj.optString("data", null);
                                httpRequest.id = httpRequestObj.optString("id", null);
                            }
                            FileUtils.requestUrl(activity, src, callbackId2, httpRequest, null);
                            break;

                        // chosen download options
                        case "if_cb_dl_options":
                            json = json.getJSONObject("data");
                            String action = json.getString("from");
                            JSONArray formats = json.getJSONArray("payload");
                            FileUtils.onDownloadOptions(activity, action, formats);
                            break;
                    }
                } catch (JSONException e) {
                    FileUtils.showMessage(activity, "Error", "JsInterface - " + e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void setData(String key, String value) {
        // If either the key or the value is null, the call does nothing.
        if (key != null && value != null) {
            DATA_HOLDER.put(key, value);
        }
    }

    @JavascriptInterface
    public String getData(String key, boolean remove) {
        // With remove true, a found value is consumed, so a second read returns null; nothing is
        // removed when no value is stored.
        String val = DATA_HOLDER.get(key);
        if (val != null && remove) {
            DATA_HOLDER.remove(key);
        }
        return val;
    }

    @JavascriptInterface
    public boolean ffmpegSupport() {
        // let's check if device supports yet
        if (DownloadUtils.ffmpegState == -1) {
            DownloadUtils.ffmpegState = FfmpegExecutor.getInstance(activity).isSupported()
                ? 1
                : DownloadUtils.ffmpegUnsupported;
        }
        return DownloadUtils.ffmpegState == 1;
    }

    @JavascriptInterface
    public void ffmpegCmd(String cmd) {
        // Only records the command text in the static DownloadUtils.ffmpegArgs; nothing is
        // executed here.
        DownloadUtils.ffmpegArgs = cmd;
    }

    @JavascriptInterface
    public void download(final String title, final String url, final String from, final String extra) {
        // called on the WebView's JavaBridge thread; the dialog needs the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadFragment.launchDownload(activity, title, url, from, extra);
            }
        });
    }
}
