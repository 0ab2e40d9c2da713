/*
 * Settings screen for the file browser. The saved values are the static fields on
 * FilerokhFolderActivityS plus FileUtils.intPref keys. onCreate reads the current values, filling
 * in any that are unset, and reflects them into checkboxes. Only after that does it attach
 * listeners, so this initial setup does not count as user changes. Each later change goes to
 * onSettingChanged, which updates the static field, passes the same value to intPref and, for
 * copy/move mode, keeps at most one of the three mode boxes checked.
 */
package com.elbedex.facebook.rokhfile;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.FileUtils;

import com.elbedex.facebook.R;

public class FilerokhFolderActivitySettingsS extends AppCompatActivity {
    public CheckBox hiddenCheck;
    public CheckBox mediaAutoCheck;
    public TextView hiddenText;
    public TextView mediaAutoText;
    /**
     * Holds the replace, keep and none boxes, in that order; onCreate indexes them as 0, 1 and 2
     * to match copyMoveMode.
     */
    public CheckBox[] copyMoveBoxes;

    /**
     * Set only in onResume and never cleared here, so it only filters changes that arrive before
     * the first resume.
     */
    public boolean resumed;

    public void onSettingChanged(CheckBox cb, boolean val){
        // Ignores checkbox events fired before the screen has resumed.
        if(resumed == false){
            return;
        }

        int id = cb.getId();
        int prop = -1;
        boolean modeChanged = false;
        switch (id) {
            case R.id.lxfm_fol_act_set_shchk:
                if (val) {
                    hiddenText.setText("Yes");
                } else {
                    hiddenText.setText("No");
                }
                // Hidden files use 1 for on and 0 for off, unlike the media setting below.
                prop = (val) ? 1 : 0;
                FilerokhFolderActivityS.showHiddenSetting = prop;
                FileUtils.intPref(this, "show_hidden_key", prop);
                break;
            case R.id.lxfm_fol_act_set_clrchk:
                if (val) {
                    mediaAutoText.setText("Yes");
                } else {
                    mediaAutoText.setText("No");
                }
                // 1 = on, 2 = off
                prop = (val) ? 1 : 2;
                FilerokhFolderActivityS.spMediaAuto = prop;
                FileUtils.intPref(this, "sp_media_auto", prop);
                break;
            case R.id.lxfm_fol_act_cm_ask:
                // Stored as 1 for ask and 0 for don't ask.
                FilerokhFolderActivityS.copyMoveAsk = (val) ? 1 : 0;
                FileUtils.intPref(this, "copy_move_ask", FilerokhFolderActivityS.copyMoveAsk);
                break;

            case R.id.lxfm_fol_act_cm_replace:
                // Mode codes are 0 for replace, 1 for keep and 2 for none; -1 marks an unchecked
                // box and becomes 10 below.
                prop = (val) ? 0 : -1;
                modeChanged = true;
                break;

            case R.id.lxfm_fol_act_cm_keep:
                prop = (val) ? 1 : -1;
                modeChanged = true;
                break;

            case R.id.lxfm_fol_act_cm_none:
                prop = (val) ? 2 : -1;
                modeChanged = true;
                break;

        }
        if(modeChanged){
            // Unchecking the active box leaves no mode, stored as 10, the same value onCreate
            // treats as unset.
            if(prop == -1){
                prop = 10;
            }
            FilerokhFolderActivityS.copyMoveMode = prop;
            FileUtils.intPref(this, "copy_move", prop);
            // Makes the three boxes act as a radio group. Checking keep, for example, gives prop
            // 1; replace and none are unchecked and keep is skipped. The listener on each
            // unchecked box sees isPressed false and returns, so this loop does not call back into
            // itself.
            for(CheckBox copyMoveBox: copyMoveBoxes){
                int boxId = copyMoveBox.getId();
                if(boxId == R.id.lxfm_fol_act_cm_replace){
                    if(prop == 0){
                        continue;
                    }
                    copyMoveBox.setChecked(false);
                } else if(boxId == R.id.lxfm_fol_act_cm_keep){
                    if(prop == 1){
                        continue;
                    }
                    copyMoveBox.setChecked(false);
                } else if(boxId == R.id.lxfm_fol_act_cm_none){
                    if(prop == 2){
                        continue;
                    }
                    copyMoveBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filerokh_activity_settings_s);

        Toolbar toolbar = findViewById(R.id.lxfm_fol_act_settings_toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar abar = getSupportActionBar();
        abar.setDisplayHomeAsUpEnabled(true);

        TextView cmMsg = findViewById(R.id.lxfm_fol_act_cm_title);
        cmMsg.setVisibility(View.GONE);
        LinearLayout cmWrapper = findViewById(R.id.lxfm_fol_act_cm_wrapper);

        // The item margin is the padding unit here: double on the left, single on the right and
        // bottom, none on top.
        int _4dp = FilerokhFolderActivityS.itemMargin;
        cmWrapper.setPadding(_4dp * 2, 0, _4dp, _4dp);

        hiddenCheck = findViewById(R.id.lxfm_fol_act_set_shchk);

        mediaAutoCheck = findViewById(R.id.lxfm_fol_act_set_clrchk);

        hiddenText = findViewById(R.id.lxfm_fol_act_set_shtext2);
        mediaAutoText = findViewById(R.id.lxfm_fol_act_set_clrtext2);

        copyMoveBoxes = new CheckBox[]{findViewById(R.id.lxfm_fol_act_cm_replace), findViewById(R.id.lxfm_fol_act_cm_keep),
            findViewById(R.id.lxfm_fol_act_cm_none)};

        CheckBox copyMoveAsk = findViewById(R.id.lxfm_fol_act_cm_ask);

        // -1 means the value has not been read yet. If no preference was ever saved, the default
        // is 1 (ask).
        if(FilerokhFolderActivityS.copyMoveAsk == -1){
            int res = FileUtils.intPref(this, "copy_move_ask", -1);
            if(res == -1) {
                res = 1;
            }
            FilerokhFolderActivityS.copyMoveAsk = res;
        }

        // A mode of 10 is replaced by the saved value if one exists. Otherwise it stays 10 and no
        // mode box gets checked.
        if(FilerokhFolderActivityS.copyMoveMode == 10){
            int res = FileUtils.intPref(this, "copy_move", -1);
            if(res != -1) {
                FilerokhFolderActivityS.copyMoveMode = res;
            }
        }

        CheckBox cb;
        // Only 1 checks the box; any other value leaves it as the layout defines it.
        if(FilerokhFolderActivityS.copyMoveAsk == 1){
            copyMoveAsk.setChecked(true);
        }

        // Any mode other than 0, 1 or 2, such as 10, leaves every mode box as the layout defines
        // it.
        switch (FilerokhFolderActivityS.copyMoveMode){
            case 0:
                cb = copyMoveBoxes[0];
                cb.setChecked(true);
                break;

            case 1:
                cb = copyMoveBoxes[1];
                cb.setChecked(true);
                break;

            case 2:
                cb = copyMoveBoxes[2];
                cb.setChecked(true);
                break;
        }

        // Only the "Yes" case sets text; otherwise the label keeps its layout text.
        if(FilerokhFolderActivityS.showHiddenSetting == 1) {
            hiddenCheck.setChecked(true);
            hiddenText.setText("Yes");
        }
        if(FilerokhFolderActivityS.spMediaAuto == 1) {
            mediaAutoCheck.setChecked(true);
            mediaAutoText.setText("Yes");
        }

        // Attached after the initial setChecked calls above, so loading the current values writes
        // nothing back.
        hiddenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean val) {
                onSettingChanged((CheckBox) cb, val);
            }
        });
        mediaAutoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean val) {
                onSettingChanged((CheckBox) cb, val);
            }
        });

        copyMoveAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean val) {
                onSettingChanged((CheckBox)cb, val);
            }
        });

        for(CheckBox copyMoveBox: copyMoveBoxes){
            copyMoveBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton cb, boolean val) {
                    // Skips changes not made by a touch on the box, which includes the unchecking
                    // done in onSettingChanged.
                    if(cb.isPressed() == false){
                        return;
                    }
                    onSettingChanged((CheckBox)cb, val);
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        // Home still falls through to the superclass after finish.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        resumed = true;
    }

    /**
     * Tapping a row flips its checkbox. That checkbox's listener has no isPressed check, so
     * onSettingChanged applies the change.
     */
    public void set_list_click(View v){
        int id = v.getId();

        switch (id){
            case R.id.lxfm_fol_act_set_clr_wrapper:
                if(mediaAutoCheck.isChecked()){
                    mediaAutoCheck.setChecked(false);
                } else {
                    mediaAutoCheck.setChecked(true);
                }
                break;

            case R.id.lxfm_fol_act_set_sh_wrapper:
                if(hiddenCheck.isChecked()){
                    hiddenCheck.setChecked(false);
                } else {
                    hiddenCheck.setChecked(true);
                }

                break;
        }
    }
}
