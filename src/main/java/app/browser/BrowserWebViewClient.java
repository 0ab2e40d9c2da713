/*
 * Keeps the activity's browser controls in step with WebView navigation and sends some links to
 * other apps. When a page starts, the progress bar shows at 5, the lock icon is shown or hidden by
 * FileUtils.startsWith(url, "https", true), and the URL goes into the address bar. When a page
 * finishes, the bar is hidden and the activity's pendingScript runs once. Both
 * shouldOverrideUrlLoading overloads route links the same way. youtube.com and play.google.com
 * hosts try an ACTION_VIEW intent, http and https URLs stay in the WebView, and every other scheme
 * tries an intent.
 */
package app.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhwv.WvrokhActivityS;

public class BrowserWebViewClient extends WebViewClient {

    public WvrokhActivityS activity;

    public BrowserWebViewClient(WvrokhActivityS activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Starting at 5 makes the bar visibly non-empty before ProgressChromeClient reports real
        // progress values.
        activity.progressBar.setProgress(5);
        activity.progressBar.setVisibility(View.VISIBLE);
        if(FileUtils.startsWith(url, "https", true))
            activity.lockIcon.setVisibility(View.VISIBLE);
        else
            activity.lockIcon.setVisibility(View.GONE);
        activity.addressBar.setText(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
        // run the pending script once, after the page has loaded
        if(activity.pendingScript != null){
            // The script runs through a javascript: URL, and pendingScript is cleared right after,
            // so a later page load does not run it again.
            view.loadUrl("javascript:" + activity.pendingScript);
            activity.pendingScript = null;
        }
    }

    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        Uri parsedUrl = Uri.parse(url);
        String host = parsedUrl.getHost();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if(host != null){
            // The pattern must match the whole host, so "youtube.com" and "m.youtube.com" match
            // but "youtube.com.example.org" does not. If no app resolves the intent, openIntent
            // shows a message and control falls through to the checks below.
            if(host.matches("(?i).*youtube\\.com")){
                intent.setData(parsedUrl);
                if(openIntent(view.getContext(), intent))
                    return true;
            }

            if(host.matches("(?i).*play\\.google\\.com")){
                intent.setData(parsedUrl);
                if(openIntent(view.getContext(), intent))
                    return true;
            }
        }

        // Returning false lets the WebView load http and https itself. The progress bar is shown
        // at 5 here as well, as in onPageStarted.
        if(url.matches("(?i)https?://.+")) {
            activity.progressBar.setProgress(5);
            activity.progressBar.setVisibility(View.VISIBLE);
            return false;
        }

        // Any other scheme, such as "mailto:", goes to an ACTION_VIEW intent. If nothing resolves
        // it, the default WebViewClient handling decides.
        intent.setData(parsedUrl);
        if(openIntent(view.getContext(), intent))
            return true;

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri parsedUrl = Uri.parse(url);
        String host = parsedUrl.getHost();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if(host != null){
            if(host.matches("(?i).*youtube\\.com")){
                intent.setData(parsedUrl);
                if(openIntent(view.getContext(), intent))
                    return true;
            }

            if(host.matches("(?i).*play\\.google\\.com")){
                intent.setData(parsedUrl);
                if(openIntent(view.getContext(), intent))
                    return true;
            }
        }

        if(url.matches("(?i)https?://.+")) {
            activity.progressBar.setProgress(5);
            activity.progressBar.setVisibility(View.VISIBLE);
            return false;
        }

        intent.setData(parsedUrl);
        if(openIntent(view.getContext(), intent))
            return true;

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Returns true only when some activity resolves the intent and is started. Otherwise it shows
     * a "No Intent available" message and returns false, so callers can fall back.
     */
    public static boolean openIntent(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        } else {
            FileUtils.showMessage(context,"Message","No Intent available to handle action",null);
            return false;
        }
    }
}
