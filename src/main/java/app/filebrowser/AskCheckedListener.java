/*
 * Mirrors the copy/move "ask" checkbox into a shared setting: a checked box stores 1 and an
 * unchecked box stores 0, both in the static field and in the persisted preference.
 */
package app.filebrowser;

import android.widget.CompoundButton;

import app.ads.FileUtils;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public final class AskCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FilerokhFolderActivityS activity;

    public AskCheckedListener(FilerokhFolderActivityS fa) {
        this.activity = fa;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int intVal = isChecked ? 1 : 0;
        FilerokhFolderActivityS.copyMoveAsk = intVal;
        FileUtils.intPref(activity, "copy_move_ask", intVal);
    }
}
