/*
 * Requests one runtime permission when a view is clicked; the activity, permission and request
 * code are fixed at construction, and the result comes back to the activity's permission callback
 * under that code.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

public final class PermissionClickListener implements View.OnClickListener {
    public final Activity activity;
    public final String permission;
    public final int requestCode;

    public PermissionClickListener(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override public void onClick(View v) {
        ActivityCompat.requestPermissions(this.activity, new String[] { this.permission }, this.requestCode);
    }
}
