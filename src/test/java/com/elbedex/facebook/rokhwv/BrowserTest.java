/*
 * Drives the in-app browser activity end to end under Robolectric, reaching it the way a user
 * would: the test types into the home screen's box and starts the browser with the intent that Go
 * produced, then acts on its views, its WebView shadow and its page-script interface. Messages
 * from the page are simulated by calling the JavaScript interface on a separate thread. That
 * thread is joined before the main looper is drained, so whatever the interface posts to the UI
 * has run before the assertions. Results are read back from the shadow's last loaded URL or
 * evaluated script, from the latest dialog and from the fragment in the fragment container.
 */
package com.elbedex.facebook.rokhwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbedex.facebook.ApprokhAppSettingsActivityS;
import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhdl.DlrokhActivityS;
import com.elbedex.facebook.rokhdl.DlrokhDiaS;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import app.ads.AppState;
import app.ads.DownloadFragment;
import app.ads.VideoListFragment;
import app.ads.WebJsInterface;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Template for one video entry as the page script sends it. The placeholders fill the name
     * number, the file number and the last digit of the duration, so format(CLIP, 2, 2, 2) gives
     * name Clip 2, file clip2.mp4 and duration 0:42.
     */
    static final String CLIP = "{name:'Clip %d', videoURL:'http://127.0.0.1/clip%d.mp4', thumb:'', duration:'0:4%d'}";

    /**
     * Controller of the most recent browser started by openFromHome. A second openFromHome in the
     * same test replaces it, so newIntent always reaches the latest browser.
     */
    ActivityController<WvrokhActivityS> controller;

    /** Types into the home screen's URL box, presses Go and starts the browser with the intent asked for. */
    WvrokhActivityS openFromHome(String typed) {
        // setup() takes the activity through create, start and resume. The idle then runs work
        // posted during startup, such as the help dialog checked in the empty-box test.
        controller = Robolectric.buildActivity(WvrokhActivityS.class, typeOnHome(typed)).setup();
        idle();
        return controller.get();
    }

    /** The intent the home screen's Go asks for. */
    static Intent typeOnHome(String typed) {
        // A fresh home screen for every call; the intent Go asks for is only recorded by its
        // shadow, not launched.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ads off, as after the remove-ads purchase
        AppState.adMobManager = null;
        AppState.apAdManager = null;
        // Steps run in the order a user takes them, so Go reads the text that was just typed.
        home.findViewById(R.id.download_input_dummy).performClick();
        ((EditText) home.findViewById(R.id.download_input_text)).setText(typed);
        home.findViewById(R.id.download_input_btn).performClick();
        // Returns the recorded intent, or null if Go started nothing; openFromHome builds the
        // browser from it.
        return shadowOf(home).getNextStartedActivity();
    }

    static void idle() {
        // Runs every task queued on the main looper, including those posted from the bridge
        // thread, so UI effects can be checked right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's script calls the interface on the WebView's JavaBridge thread. */
    static void onBridge(final Runnable call) throws Exception {
        // A one-slot array, because the anonymous Runnable can only capture effectively final
        // locals; it carries any failure out of the thread.
        final Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(new Runnable() {
            public void run() {
                try {
                    call.run();
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }
        });
        bridge.start();
        // join makes the call finish first; without it the looper could be drained before the
        // interface has posted its work.
        bridge.join();
        // An exception on another thread never reaches the test thread by itself, so it is
        // rethrown here with the original as the cause.
        if (failed[0] != null)
            throw new AssertionError(failed[0]);
        idle();
    }

    static WebJsInterface page(WvrokhActivityS browser) {
        // Fetches the object the activity registered under WebJsInterface.INTERFACE; the cast
        // fails the test if something else was registered there.
        return (WebJsInterface) shadowOf(browser.webView).getJavascriptInterface(WebJsInterface.INTERFACE);
    }

    static void fromPage(WvrokhActivityS browser, final String json) throws Exception {
        final WebJsInterface page = page(browser);
        onBridge(new Runnable() {
            public void run() {
                // The JSON uses unquoted keys and single quotes, like a page script's object
                // literal; interface_cb_id picks the action and data carries its argument.
                page.interface_callback(json);
            }
        });
    }

    static AlertDialog latestDialog() {
        // Null if no dialog has been shown yet, and callers then fail with a NullPointerException
        // rather than an assertion.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // Reads the standard message view that setMessage fills; dialogs with their own layout are
        // read through their own ids instead.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static Fragment shownFragment(WvrokhActivityS browser) {
        // Null when the container is empty, which the tests take to mean the page is shown with no
        // video screen over it.
        return browser.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static void layout(View view) {
        // An exact 480 by 800 pass gives the view a size, so a RecyclerView creates and binds
        // holders for its first rows; without it findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void typedUrlReachesTheWebView() {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        assertEquals("https://m.facebook.com/watch", shadowOf(browser.webView).getLastLoadedUrl());
        shadowOf(browser.webView).getWebChromeClient().onProgressChanged(browser.webView, 60);
        assertEquals(60, browser.progressBar.getProgress());
        shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, "https://m.facebook.com/watch");
        assertEquals(View.GONE, browser.progressBar.getVisibility());
        // After onPageFinished the progress bar is expected to be hidden and the load script
        // injected as a javascript: URL, with nothing left pending.
        assertEquals("javascript:" + AppState.pageLoadScript, shadowOf(browser.webView).getLastLoadedUrl());
        assertNull(browser.pendingScript);
    }

    @Test
    public void emptyBoxOpensTheDefaultPageAndASecondStartGoesThroughOnNewIntent() throws Exception {
        WvrokhActivityS browser = openFromHome("");
        // An empty box falls back to the default page and shows the how-to dialog.
        assertEquals("https://m.facebook.com/", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("HOW TO DOWNLOAD", ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertNull(browser.pendingScript);
        // Opens the download screen with one video, so the checks after newIntent show that a
        // second start closes it and brings the button back.
        fromPage(browser, "{interface_cb_id:'if_cb_fab', data:[" + String.format(CLIP, 1, 1, 1) + "]}");

        controller.newIntent(typeOnHome("https://m.facebook.com/watch/2"));
        idle();
        assertEquals("https://m.facebook.com/watch/2", shadowOf(browser.webView).getLastLoadedUrl());
        // After a second start the load script waits in pendingScript for that page to finish; it
        // is the same value onPageFinished injects and clears in the first test.
        assertEquals(AppState.pageLoadScript, browser.pendingScript);
        assertNull(shownFragment(browser));
        assertEquals(View.VISIBLE, browser.fab.getVisibility());
    }

    @Test
    public void addressBarLoadsHostsSearchesTextAndRefusesBlank() {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        EditText edit = browser.addressEditText;
        // Each row holds the typed text and the URL expected: a bare host gets an http scheme, and
        // text with a space becomes a search query with the space encoded as %20.
        String[][] typed = {{"example.com", "http://example.com"},
                {"funny cats", "https://www.google.com/search?q=funny%20cats"}};
        for (String[] entry : typed) {
            browser.addressBar.performClick();
            assertEquals(View.VISIBLE, edit.getVisibility());
            edit.setText(entry[0]);
            // Enter submits the text; afterwards the edit box hides and the bar shows the loaded
            // URL.
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(entry[1], shadowOf(browser.webView).getLastLoadedUrl());
            assertEquals(entry[1], browser.addressBar.getText().toString());
            assertEquals(View.GONE, edit.getVisibility());
        }
        // After the last load, which used https, the lock icon is expected to be visible.
        assertEquals(View.VISIBLE, browser.lockIcon.getVisibility());

        browser.addressBar.performClick();
        browser.clearButton.performClick();
        assertEquals("", edit.getText().toString());
        // Text made only of spaces counts as blank: submitting it shows the error dialog and keeps
        // the edit box open.
        edit.setText("   ");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("Enter a valid URL to proceed.", message(latestDialog()));
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Back while editing closes the edit box and puts the page URL back in the bar, instead of
        // asking to close the browser.
        browser.onBackPressed();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals("https://www.google.com/search?q=funny%20cats", browser.addressBar.getText().toString());
    }

    @Test
    public void linksToOtherAppsLeaveThroughAnIntent() {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        android.webkit.WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        // Web URLs return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, "https://m.facebook.com/story"));
        // nothing here opens a mailto: link
        client.shouldOverrideUrlLoading(browser.webView, "mailto:someone@example.com");
        idle();
        // With no handler the link is still caught, and an error dialog reports that no intent can
        // handle it.
        assertEquals("No Intent available to handle action", message(latestDialog()));
        // Registers a fake mail app for ACTION_VIEW on that mailto URI. The same call then finds a
        // handler, returns true and starts an intent that carries the link.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        shadowOf(browser.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@example.com")), mail);
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, "mailto:someone@example.com"));
        assertEquals("mailto:someone@example.com", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    public void bottomBarMovesInHistoryScrollsReloadsAndOpensTheSaveFolder() {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        // Two history entries give back and forward somewhere to go; the test counts the calls on
        // the shadow rather than page changes.
        shadowOf(browser.webView).pushEntryToHistory("https://m.facebook.com/");
        shadowOf(browser.webView).pushEntryToHistory("https://m.facebook.com/watch");
        browser.findViewById(R.id.cxwbv_bnav_back).performClick();
        browser.findViewById(R.id.cxwbv_bnav_forward).performClick();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertEquals(1, shadowOf(browser.webView).getGoForwardInvocations());
        // Scrolls down by 300 so the up button has something to undo; it must return the scroll to
        // 0.
        browser.webView.scrollTo(0, 300);
        browser.findViewById(R.id.cxwbv_bnav_up).performClick();
        assertEquals(0, browser.webView.getScrollY());
        browser.findViewById(R.id.cxwbv_bnav_refresh).performClick();
        assertEquals(1, shadowOf(browser.webView).getReloadInvocations());
        // Reload shows the progress bar again, the same bar that onPageFinished hides.
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());

        browser.findViewById(R.id.cxwbv_bnav_folder).performClick();
        Intent folder = shadowOf(browser).getNextStartedActivity();
        assertEquals(FilerokhFolderActivityS.class.getName(), folder.getComponent().getClassName());
        // The folder screen receives the save folder path in the dir_path extra.
        assertEquals(MainActivity.getSaveFolder(browser), folder.getStringExtra("dir_path"));
    }

    @Test
    public void downloadButtonDragsOnlyAfterALongPress() {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        FloatingActionButton fab = browser.fab;
        float x = fab.getX(), y = fab.getY();
        // Without a long press, moving from 10,10 to 40,70 must leave the button where it was.
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 70, 0));
        assertEquals(x, fab.getX(), 0.1);
        // After the long press the same moves drag the button by their difference, 40 − 10 = 30
        // across and 70 − 10 = 60 down; lifting the finger clears longPressed for the next drag.
        fab.performLongClick();
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 70, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 70, 0));
        assertEquals(x + 30, fab.getX(), 0.1);
        assertEquals(y + 60, fab.getY(), 0.1);
        assertFalse(browser.longPressed);
    }

    @Test
    public void oneVideoOpensItsDownloadScreenWhoseButtonAsksToDownloadIt() throws Exception {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        browser.fab.performClick();
        // Tapping the button asks the page for its videos by injecting the download script; the
        // test answers in the page's place below.
        assertEquals("javascript:" + AppState.downloadButtonScript, shadowOf(browser.webView).getLastLoadedUrl());
        fromPage(browser, "{interface_cb_id:'if_cb_fab', data:[" + String.format(CLIP, 1, 1, 1) + "]}");
        DownloadFragment screen = (DownloadFragment) shownFragment(browser);
        // CLIP filled with 1s gives duration 0:41, and the download screen hides the button while
        // it is shown.
        assertEquals("0:41", screen.durationView.getText().toString());
        assertEquals(View.GONE, browser.fab.getVisibility());

        screen.firstButton.performClick();
        idle();
        AlertDialog confirm = latestDialog();
        // The first button opens the download dialog, filled with the video's name and URL.
        assertEquals("Clip 1", ((EditText) confirm.findViewById(R.id.fxdl_dl_dia_name)).getText().toString());
        assertEquals("http://127.0.0.1/clip1.mp4", ((EditText) confirm.findViewById(R.id.fxdl_dl_dia_url)).getText().toString());
        confirm.dismiss();

        // the second button runs the settings' script with the video's data
        assertEquals("Watch", screen.secondButton.getText().toString());
        screen.secondButton.performClick();
        String script = shadowOf(browser.webView).getLastLoadedUrl();
        // The injected script calls getData("key", true). The key sits between getData(" (9
        // characters, hence + 9) and ", true), and getData must return that video's JSON.
        String key = script.substring(script.indexOf("getData(\"") + 9, script.indexOf("\", true)"));
        assertEquals("http://127.0.0.1/clip1.mp4", new JSONObject(page(browser).getData(key, true)).getString("videoURL"));

        // Back closes the download screen before any close prompt, and the button comes back.
        browser.onBackPressed();
        idle();
        assertNull(shownFragment(browser));
        assertEquals(View.VISIBLE, browser.fab.getVisibility());
    }

    @Test
    public void threeVideosOpenTheGridAndATapOpensThatVideo() throws Exception {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        // Three entries open the grid instead of the single download screen.
        fromPage(browser, "{interface_cb_id:'if_cb_fab', data:[" + String.format(CLIP, 1, 1, 1) + ","
                + String.format(CLIP, 2, 2, 2) + "," + String.format(CLIP, 3, 3, 3) + "]}");
        VideoListFragment list = (VideoListFragment) shownFragment(browser);
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds, sleeping and draining the main looper in turns, until the
        // list has its adapter; a single idle is not enough here.
        while (list.recyclerView.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Downloadable Videos: 3", list.titleView.getText().toString());
        // Lays out the list so the holder at position 1, the second clip, exists.
        layout(list.recyclerView);
        RecyclerView.ViewHolder second = list.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("Clip 2", ((TextView) second.itemView.findViewById(R.id.vlist_item_name)).getText().toString());
        // Tapping that row opens the download screen for Clip 2, with duration 0:42.
        second.itemView.performClick();
        idle();
        DownloadFragment screen = (DownloadFragment) shownFragment(browser);
        assertEquals("0:42", screen.durationView.getText().toString());

        // fragment_back with a null view goes from the download screen back to the grid, not to
        // the page, and the button stays hidden.
        browser.fragment_back(null);
        idle();
        assertTrue(shownFragment(browser) instanceof VideoListFragment);
        assertEquals(View.GONE, browser.fab.getVisibility());
    }

    @Test
    public void noVideosGiveAMessage() throws Exception {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        // An empty list opens no screen and shows a message dialog instead.
        fromPage(browser, "{interface_cb_id:'if_cb_fab', data:[]}");
        assertNull(shownFragment(browser));
        assertTrue(message(latestDialog()).startsWith("No downloadable videos found."));
    }

    @Test
    public void qualityChooserAsksForAChoiceFirst() throws Exception {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        // Three qualities are offered; the third has no url.
        fromPage(browser, "{interface_cb_id:'if_cb_dl_options', data:{from:'https://m.facebook.com/watch', payload:["
                + "{name:'Clip', quality:'HD', url:'http://127.0.0.1/hd.mp4'},"
                + "{name:'Clip', quality:'SD', url:'http://127.0.0.1/sd.mp4', simple_hd:true},"
                + "{name:'Clip', quality:'4K'}]}}");
        AlertDialog chooser = latestDialog();
        // Pressing the positive button with nothing chosen shows a prompt and leaves the chooser
        // open.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Select a quality to begin downloading.", message(latestDialog()));
        assertTrue(chooser.isShowing());
        latestDialog().dismiss();

        RecyclerView rows = chooser.findViewById(R.id.dl_options_rv);
        // the entry with no url is not offered
        layout(rows);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is the SD entry. Choosing its radio and then pressing the positive button closes
        // the chooser and opens the download dialog with that entry's URL.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dl_options_radio).performClick();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(chooser.isShowing());
        assertEquals("http://127.0.0.1/sd.mp4", ((EditText) latestDialog().findViewById(R.id.fxdl_dl_dia_url)).getText().toString());
    }

    /** Waits for the script the page gets back, callback(answer); */
    static JSONObject pageAnswer(WvrokhActivityS browser, String callback) throws Exception {
        // The answer can arrive after the bridge call returns, so the loop sleeps and drains the
        // looper in turns until the last evaluated script starts with the callback name and an
        // opening parenthesis.
        long end = System.currentTimeMillis() + 30000;
        String script = shadowOf(browser.webView).getLastEvaluatedJavascript();
        while ((script == null || !script.startsWith(callback + "(")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
            script = shadowOf(browser.webView).getLastEvaluatedJavascript();
        }
        assertTrue(script, script.startsWith(callback + "(") && script.endsWith(");"));
        // Strips the wrapper: for pageGot({...}); it skips the name plus the parenthesis and drops
        // the last two characters, ");", leaving the JSON object.
        return new JSONObject(script.substring(callback.length() + 1, script.length() - 2));
    }

    @Test
    public void httpRequestIsAnsweredToThePageScript() throws Exception {
        // Slots the handler fills: 0 method, 1 the X-Page header, 2 the body, 3 the Cookie header,
        // which stays null when no cookie is sent.
        final String[] asked = new String[4];
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/info", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked[0] = exchange.getRequestMethod();
                asked[1] = exchange.getRequestHeaders().getFirst("X-Page");
                asked[3] = exchange.getRequestHeaders().getFirst("Cookie");
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) body.write(b);
                asked[2] = body.toString("UTF-8");
                byte[] answer = "video info".getBytes("UTF-8");
                // The exact length, 10 bytes for "video info", tells the client how much body to
                // read.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        try {
            WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            String url = site + "/info";
            // The cookie is stored for the server's URL. The first request comes from a page of
            // another site, so it must not carry the cookie.
            CookieManager.getInstance().setCookie(url, "session=s1");
            fromPage(browser, "{interface_cb_id:'if_cb_http', data:{url:'" + url + "', callback_id:'pageGot',"
                    + " http_request:{method:'POST', data:'q=1', id:'r7', cookies:true, headers:{'X-Page':'yes'}}}}");
            JSONObject answer = pageAnswer(browser, "pageGot");
            assertEquals("r7", answer.getString("id"));
            assertEquals(200, answer.getInt("status"));
            assertEquals("video info", answer.getString("data"));
            assertEquals("POST", asked[0]);
            assertEquals("yes", asked[1]);
            assertEquals("q=1", asked[2]);
            // the site's cookies go only with a request from a page of that site
            assertNull(asked[3]);
            // A second browser, opened on a page of the server's own site; its request is expected
            // to carry the cookie.
            WvrokhActivityS own = openFromHome(site + "/watch");
            fromPage(own, "{interface_cb_id:'if_cb_http', data:{url:'" + url + "', callback_id:'ownGot', http_request:{cookies:true}}}");
            pageAnswer(own, "ownGot");
            assertEquals("session=s1", asked[3]);

            // nothing listens on port 1: the page still gets its answer, with the error
            fromPage(browser, "{interface_cb_id:'if_cb_http', data:{url:'http://127.0.0.1:1/info', callback_id:'pageFailed'}}");
            answer = pageAnswer(browser, "pageFailed");
            assertEquals(-1, answer.getInt("status"));
            assertTrue(answer.has("error"));
        } finally {
            // Stops the server at once, also when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void pageScriptDownloadOpensTheDownloadDialog() throws Exception {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        final WebJsInterface page = page(browser);
        onBridge(new Runnable() {
            public void run() {
                // Calls download directly, as page script would, with null as the last argument;
                // the download dialog is expected to open with the given URL.
                page.download("Clip", "http://127.0.0.1/clip.mp4", "https://m.facebook.com/watch", null);
            }
        });
        assertEquals("http://127.0.0.1/clip.mp4", ((EditText) latestDialog().findViewById(R.id.fxdl_dl_dia_url)).getText().toString());
    }

    @Test
    public void backAsksBeforeClosingAndYesCloses() {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        browser.onBackPressed();
        idle();
        AlertDialog ask = latestDialog();
        assertEquals("Are you sure you want to close the browser window?",
                ((TextView) ask.findViewById(R.id.cxwbv_cust_text)).getText().toString());
        // The negative button keeps the activity open; the positive one, pressed after a second
        // back, finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(browser.isFinishing());

        browser.onBackPressed();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void headerButtonsAndDownloadLinksOpenTheirScreens() {
        WvrokhActivityS browser = openFromHome("https://m.facebook.com/watch");
        browser.findViewById(R.id.cxwbv_nav_bar_downloads).performClick();
        assertEquals(DlrokhActivityS.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        browser.findViewById(R.id.cxwbv_nav_bar_settings).performClick();
        assertEquals(ApprokhAppSettingsActivityS.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // A download that the WebView itself starts goes to DlrokhDiaS, with the file URL as the
        // intent data.
        shadowOf(browser.webView).getDownloadListener().onDownloadStart("http://127.0.0.1/file.mp4", "", "", "video/mp4", 10);
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(DlrokhDiaS.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1/file.mp4", download.getDataString());
    }
}
