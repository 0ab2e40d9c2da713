/*
 * In-app browser activity built on a WebView. It loads a URL from the launching intent, or the
 * mobile Facebook site by default, sends page downloads to a dialog activity and runs an injected
 * script when the floating button is tapped. The address bar switches between a TextView and an
 * EditText. A bottom navigation bar handles back, forward, scroll-to-top, reload and the folder
 * screen, and a fragment back stack can cover the page inside fragmentContainer. Back presses
 * first pop fragments, then close the address editor, then ask before leaving; ads are shown on
 * open and after navigation actions.
 */
package com.elbedex.facebook.rokhwv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.browser.BrowserWebViewClient;
import app.browser.CloseBrowserClickListener;
import app.browser.DismissListener;
import app.browser.DragTouchListener;
import app.browser.ProgressChromeClient;
import app.browser.UrlBarListener;
import app.ads.AdManager;
import app.ads.ApAdManager;
import app.ads.AppState;
import app.ads.FileUtils;
import app.ads.VideoListFragment;
import app.ads.WebJsInterface;

import com.ap.Ap360Banner;
import com.elbedex.facebook.ApprokhAppSettingsActivityS;
import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhActivityS;
import com.elbedex.facebook.rokhdl.DlrokhDiaS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WvrokhActivityS extends AppCompatActivity {
    /**
     * Set to true by a long press on the fab and never reset in this class.
     */
    public boolean longPressed;
    public FrameLayout fragmentContainer;
    public BottomNavigationView bottomNav;
    public WebView webView;
    public EditText addressEditText;
    public TextView addressBar;
    public ImageButton clearButton;
    public ProgressBar progressBar;
    public FloatingActionButton fab;
    public ImageView lockIcon;
    public Ap360Banner banner;

    /**
     * Holds AppState.pageLoadScript when the launching or a new intent sets intent_fb_dl, and
     * stays null otherwise; this class only writes it.
     */
    public String pendingScript;

    @Override
    public void onBackPressed() {
        // An open fragment takes the back press first, so the address editor and the close dialog
        // are reached only when the back stack is empty.
        if (popFragment())
            return;
        // If either editor widget is visible, the user is editing the address; this restores the
        // read-only bar with the page's current URL instead of leaving.
        if (addressEditText.getVisibility() == View.VISIBLE
                || clearButton.getVisibility() == View.VISIBLE) {
            addressEditText.clearFocus();
            addressBar.setText(webView.getUrl());
            addressEditText.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            addressBar.setVisibility(View.VISIBLE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View custView1 = inflater.inflate(R.layout.wvrokh_custom_dia_s,null);
            TextView txt_title = custView1.findViewById(R.id.cxwbv_cust_title);
            TextView txt_view = custView1.findViewById(R.id.cxwbv_cust_text);
            txt_title.setText("Confirmation");
            txt_view.setText("Are you sure you want to close the browser window?");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(custView1);

            // The activity is left only from the Yes button; No just dismisses the dialog and the
            // browser stays open.
            builder.setPositiveButton("Yes", new CloseBrowserClickListener(this));

            builder.setNegativeButton("No", new DismissListener());

            builder.create().show();
        }
    }

    public void closeBrowser() {
        // Calls the superclass back handling directly, skipping this class's override so the
        // fragment and confirmation checks do not run again.
        super.onBackPressed();
    }

    /**
     * isForced is true for navigation actions and false on open. Each manager shows an ad when it
     * exists and showOnOpen is set, or when both isForced and showOnNav are set. Example: with
     * showOnOpen false and showOnNav true, opening shows nothing but a back tap shows an ad. With
     * showOnOpen true, every navigation action also shows one.
     */
    public void showAds(boolean isForced) {
        AdManager adHelper = AppState.adMobManager;
        if (adHelper != null && ((isForced && adHelper.showOnNav) || adHelper.showOnOpen)) {
            adHelper.showAd(this);
        }

        ApAdManager apAdManager = AppState.apAdManager;
        if (apAdManager != null && ((isForced && apAdManager.showOnNav) || apAdManager.showOnOpen)) {
            // The 360 banner is created at most once per activity; later calls keep the stored
            // banner, which onDestroy releases.
            if ((apAdManager.banner360Enabled) && banner==null)
                banner = ApAdManager.createBanner360(this);

            apAdManager.showAd(this);
        }

    }

    /**
     * Falls back to the displayed bar text when the WebView has no URL yet, then trims it so the
     * selection covers only the address.
     */
    public void addres_bar_click(View view) {
        String currentUrl = webView.getUrl();
        if (currentUrl == null) currentUrl = addressBar.getText().toString();

        currentUrl = currentUrl.trim();

        addressEditText.setText(currentUrl);
        // view is the clicked address bar; hiding it and showing the EditText swaps the two, and
        // onBackPressed later swaps them back.
        view.setVisibility(View.GONE);
        addressEditText.setVisibility(View.VISIBLE);
        addressEditText.selectAll();
        addressEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as an implicit keyboard request, which the system may choose
        // not to honour.
        imm.showSoftInput(addressEditText,
                InputMethodManager.SHOW_IMPLICIT);
    }

    public void clear_add_bar(View view) {
        // Hides the clear button itself and empties the field, leaving the EditText visible for
        // new input.
        view.setVisibility(View.GONE);
        addressEditText.setText(null);
    }

    public void dl_stat_btn(View view) {
        startActivity(new Intent(this,DlrokhActivityS.class));
    }

    public void fab_btn(View view) {
        // The download script comes from the shared AppState; if it or the WebView is missing, the
        // user is told to reopen the browser.
        String jsStr = AppState.downloadButtonScript;
        if (jsStr!=null && webView!=null) {
            // The javascript: prefix makes loadUrl run the script in the current page instead of
            // navigating away.
            webView.loadUrl("javascript:"+jsStr);
        } else {
           FileUtils.showMessage(this, "Message", "Please close the browser and re-open it again", null);
        }

    }

    public void fragment_back(View view) {
        popFragment();
    }

    public void misc(View view) {
        startActivity(new Intent(this, ApprokhAppSettingsActivityS.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wvrokh_webview_act1_s);

        Intent intent = getIntent();

        // This extra only adds an explanatory dialog; loading continues below either way.
        if (intent.getBooleanExtra("intent_fb_not_installed",false)) {
            FileUtils.showMessage(this, "HOW TO DOWNLOAD", "Hello, looks like Facebook app is not intalled yet in your phone. But dont worry, you can still download videos without it. \n" +
                    "\n" +
                    "Just login to your Facebook account, navigate to the videos where you want to download is located, and then click on the DOWNLOAD BUTTON located at the bottom right.\n" +
                    "\n" +
                    "Or alternatively, simply copy and paste the link of the videos you want to download into the browser address, and loads it. Once loaded, simply click on the DOWNLOAD button located at the bottom right. ", null);
        }

        if (intent.getBooleanExtra("intent_fb_dl",false)) {
            pendingScript = AppState.pageLoadScript;

        }
        String uriStr = intent.getStringExtra("intent_uri_str");
        // Without a URI extra the browser opens the mobile Facebook home page; onNewIntent uses
        // the same default.
        if (uriStr==null) uriStr = "https://m.facebook.com/";

        // showAds uses only AppState and the banner field, so it can run before any view is bound.
        showAds(false);

        fragmentContainer = findViewById(R.id.fragment);
        RelativeLayout root = findViewById(R.id.cxwbv_web_act);
        lockIcon = findViewById(R.id.cxwbv_nav_bar_lock);
        addressBar = findViewById(R.id.cxwbv_nav_bar_address_bar);
        addressEditText = findViewById(R.id.cxwbv_nav_bar_edittext);
        progressBar = findViewById(R.id.cxwbv_progress);
        clearButton = findViewById(R.id.cxwbv_nav_bar_clear);
        webView = findViewById(R.id.cxwbv_webview);
        bottomNav = findViewById(R.id.cxwbv_navigation);
        fab = findViewById(R.id.cxwbv_fab);

        addressBar.setText(uriStr);
        // Built with this activity for its side effects and not kept in a field.
        new UrlBarListener(this);
        fab.setOnTouchListener(new DragTouchListener(this));
        // Returning true consumes the long press so no click follows; setting the flag is its only
        // effect.
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                return true;
            }
        });
        // Exposes WebJsInterface to page scripts under the global name MYFBJS.
        webView.addJavascriptInterface(new WebJsInterface(this), "MYFBJS");
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the loaded pages and for the javascript: URLs the fab injects.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new BrowserWebViewClient(this));
        // Every download a page starts is forwarded to DlrokhDiaS with the URL as intent data; the
        // user agent, disposition, MIME type and length are dropped.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent downIntent = new Intent(WvrokhActivityS.this, DlrokhDiaS.class);
                downIntent.setData(Uri.parse(url));
                startActivity(downIntent);
            }
        });
        webView.loadUrl(uriStr);


        // Done before the listener is attached, so this preselection does not fire it and open the
        // folder screen.
        bottomNav.setSelectedItemId(R.id.cxwbv_bnav_folder);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Items that break out of the switch go on to showAds(true); the folder item and
                // unknown ids return early without an ad. Every path returns false, so the tapped
                // item is not shown as selected.
                switch (menuItem.getItemId()) {
                    case R.id.cxwbv_bnav_back:
                        webView.goBack();
                        break;
                    case R.id.cxwbv_bnav_forward:
                        webView.goForward();
                        break;
                    case R.id.cxwbv_bnav_up:
                        webView.scrollTo(0, 0);
                        break;
                    case R.id.cxwbv_bnav_refresh:
                        // A small non-zero progress makes the bar appear at once, before the
                        // reload reports any progress.
                        progressBar.setProgress(5);
                        progressBar.setVisibility(View.VISIBLE);
                        webView.reload();
                        break;
                    case R.id.cxwbv_bnav_folder:
                        Intent intent = new Intent(WvrokhActivityS.this, FilerokhFolderActivityS.class);
                        intent.putExtra("dir_path", MainActivity.getSaveFolder(WvrokhActivityS.this));
                        intent.putExtra("intent_label_info",true);
                        startActivity(intent);
                        return false;

                    default:
                        return false;
                }
                showAds(true);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The WebView and banner are released before super.onDestroy, while the activity is still
        // intact.
        if (webView != null)
            webView.destroy();
        if (banner!=null)
            banner.destroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only intents carrying intent_fb_dl are acted on; any other intent delivered to the
        // running activity is ignored.
        if (intent.getBooleanExtra("intent_fb_dl",false)) {
            pendingScript = AppState.pageLoadScript;

            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            // popBackStack is asynchronous, so the count is read once and one pop is queued for
            // each entry, which clears the whole stack.
            for (int i = 0; i < count; ++i) {
                fm.popBackStack();
            }

            // The container is hidden only if something was stacked; hiding it also resumes the
            // WebView.
            if (count > 0)
                hideFragmentContainer();

            progressBar.setProgress(5);
            progressBar.setVisibility(View.VISIBLE);

            String uriStr = intent.getStringExtra("intent_uri_str");
            if (uriStr==null) uriStr = "https://m.facebook.com/";
            webView.loadUrl(uriStr);

        }
    }



    @Override
    public void onPause() {
        // The WebView is paused on every pause, but onResume resumes it only while no fragment is
        // stacked. Behind an overlay it stays paused until hideFragmentContainer resumes it.
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            webView.onResume();
        }
    }

    /**
     * Returns whether a fragment was popped. Example: with two entries, one pop leaves one and the
     * container stays shown; with one entry, the pop empties the stack and the container is
     * hidden.
     */
    public boolean popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
            if (count == 1)
                hideFragmentContainer();
        }
        return count > 0;
    }

    /**
     * Collapses the overlay by zeroing its height and brings back the fab and the WebView. It then
     * animates the bottom nav's margin from minus the action bar height back to 0.
     */
    public void hideFragmentContainer() {
        webView.onResume();
        fragmentContainer.getLayoutParams().height = 0;
        fab.setVisibility(View.VISIBLE);
        VideoListFragment.animateBottomMargin(
                -getResources().getDimensionPixelSize(R.dimen.cxwbv_actionBarSize),
                0, bottomNav);
    }

}
