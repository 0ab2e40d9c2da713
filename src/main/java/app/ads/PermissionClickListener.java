package app.ads;

import android.app.Activity;
import android.view.View;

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
        b.i.d.a_2.a(this.activity, new String[] { this.permission }, this.requestCode);
    }
}
