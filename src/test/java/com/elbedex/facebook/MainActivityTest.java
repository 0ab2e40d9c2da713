/*
 * Drives MainActivity's download input. Tapping the overlay view hides it, and Enter in the field
 * with a typed link starts WvrokhActivityS with the link under "intent_uri_str" and "intent_fb_dl"
 * set. Back then works in two steps: the first press only brings the overlay back, and the second
 * finishes the activity.
 */
package com.elbedex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elbedex.facebook.rokhwv.WvrokhActivityS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void typedUrlOpensTheBrowserAndBackRestoresTheOverlay() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dummy = a.findViewById(R.id.download_input_dummy);
        EditText input = a.findViewById(R.id.download_input_text);

        dummy.performClick();
        assertEquals(View.GONE, dummy.getVisibility());
        input.setText("https://m.facebook.com/watch");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WvrokhActivityS.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.facebook.com/watch", started.getStringExtra("intent_uri_str"));
        assertTrue(started.getBooleanExtra("intent_fb_dl", false));

        // While the overlay is hidden, back restores it instead of finishing, so two presses are
        // needed to leave.
        a.onBackPressed();
        assertEquals(View.VISIBLE, dummy.getVisibility());
        assertTrue(!a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
