/*
 * Shared fixture for the folder-screen tests: it resets the per-process statics and Glide that
 * would leak between tests, and makes the intent the browser's folder item starts. Tests call
 * setUp() first, start the screen with browserIntent(), and call await() after every step that
 * reloads the listing.
 */
package com.elbedex.facebook.rokhfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.filebrowser.StorageDialog;

import com.bumptech.glide.Glide;
import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the folder-screen tests share: the screen as the browser's folder item starts it, and a fresh state. */
final class FolderScreens {

    /** Resets, puts the public folders inside external storage as on a device, and returns the save folder. */
    static String setUp() {
        reset();
        // Puts the public directories under the external storage root so the save folder lies
        // inside the storage volume.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        return MainActivity.getSaveFolder(RuntimeEnvironment.getApplication());
    }

    /** Glide and the statics the screens fill once a process (Glide keeps the context of the test that made it). */
    static void reset() {
        Glide.tearDown();
        // The screen fills rootPath once; null lets the next screen fill it again.
        FilerokhFolderActivityS.rootPath = null;
        restart();
        FilerokhFolderActivityS.durationsLoaded = false;
        // Cached durations are cleared so one test's files never answer for another's.
        FilerokhFolderActivityS.savedDurations.clear();
        FilerokhFolderActivityS.tokenMap.clear();
        StorageDialog.sortOrder = -1;
    }

    /** The statics the folder screen fills from the prefs once a process, as after a restart. */
    static void restart() {
        // -1 marks a setting as not yet read, so the next screen reads it from the preferences
        // again.
        FilerokhFolderActivityS.showHiddenSetting = FilerokhFolderActivityS.rvLayoutSetting = FilerokhFolderActivityS.fileOrder = -1;
        FilerokhFolderActivityS.spMediaAuto = FilerokhFolderActivityS.copyMoveMode = FilerokhFolderActivityS.copyMoveAsk = -1;
    }

    /** The intent the browser's folder item starts. */
    static Intent browserIntent() {
        WvrokhActivityS browser = Robolectric.buildActivity(WvrokhActivityS.class,
                new Intent(RuntimeEnvironment.getApplication(), WvrokhActivityS.class).putExtra("intent_uri_str", "https://m.facebook.com/")).setup().get();
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the shadow.
        browser.findViewById(R.id.cxwbv_bnav_folder).performClick();
        return shadowOf(browser).getNextStartedActivity();
    }

    /** Runs the main looper until the screen's background load (an AsyncTask of its own) is shown. */
    static void await(FilerokhFolderActivityS a) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The load is done once the adapter exists and the progress bar is gone; the loop
            // allows about 10 s.
            if (a.listAdapter != null && a.loadProgress.getVisibility() == View.GONE)
                break;
            Thread.sleep(10);
        }
        // A last idle runs work the load posted, and the assertion fails the test if the loop
        // timed out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.loadProgress.getVisibility());
    }
}
