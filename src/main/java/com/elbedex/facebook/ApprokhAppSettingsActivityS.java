package com.elbedex.facebook;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.SettingsAdapter;

public class ApprokhAppSettingsActivityS extends AppCompatActivity {

    public SettingsAdapter settingsAdapter;
    public View fragmentContainer;
}
