/*
 * Forwards a notification tap to the downloads list by copying the download id into a new intent,
 * with -1 when the extra is missing. It then finishes, so this screen never stays on the back
 * stack.
 */
package com.elbedex.facebook.rokhdl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of a download notification's tap: opens the downloads list on that download
 * ("intent_dl_id") and closes.
 */
public class DlrokhNotiActS extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, DlrokhActivityS.class);
        intent.putExtra("intent_dl_id", getIntent().getLongExtra("intent_dl_id", -1L));
        // An open list is replaced, so it loads again around this download.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
