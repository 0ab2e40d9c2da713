/*
 * Makes a group of checkboxes behave like radio buttons: clicking one unchecks every other box in
 * the array and leaves the clicked one as the user set it.
 */
package app.filebrowser;

import android.view.View;
import android.widget.CheckBox;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhfile.FilerokhFolderActivityS;

public final class ExclusiveCheckListener implements View.OnClickListener {
    public final CheckBox[] checkBoxes;
    public final FilerokhFolderActivityS folderActivity;
    public final CheckBox checkBox;

    public ExclusiveCheckListener(CheckBox[] boxes, FilerokhFolderActivityS activity, CheckBox checkBox) {
        this.checkBoxes = boxes;
        this.folderActivity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        final CheckBox[] boxes = checkBoxes;
        boolean checked = checkBox.isChecked();
        int id = v.getId();
        // Indexes follow the array order replace, keep, none that startCopyMove uses to build the
        // group; an unmatched view id stays at -1, so every box gets unchecked.
        int selectedIndex = -1;
        switch (id) {
            case R.id.lxfm_fol_act_cm_replace:
                selectedIndex = 0;
                break;
            case R.id.lxfm_fol_act_cm_keep:
                selectedIndex = 1;
                break;
            case R.id.lxfm_fol_act_cm_none:
                selectedIndex = 2;
                break;
        }

        // Skipping the clicked index keeps the user's own toggle, so clicking an already checked
        // box can still leave none checked.
        for (int i = 0, total = boxes.length; i < total; ++i) {
            if (selectedIndex == i) {
                continue;
            }
            CheckBox box = boxes[i];
            box.setChecked(false);
        }
    }
}
