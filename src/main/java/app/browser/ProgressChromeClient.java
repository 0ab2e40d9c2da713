/*
 * Forwards each WebView load progress value, from 0 to 100, to the activity's progress bar.
 * Showing and hiding the bar is left to BrowserWebViewClient and UrlBarListener.
 */
package app.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elbedex.facebook.rokhwv.WvrokhActivityS;

public class ProgressChromeClient extends WebChromeClient {

    public WvrokhActivityS activity;

    public ProgressChromeClient(WvrokhActivityS activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.progressBar.setProgress(newProgress);
    }
}
