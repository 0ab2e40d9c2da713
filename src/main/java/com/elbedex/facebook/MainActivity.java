package com.elbedex.facebook;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;

import app.ads.DownloadInputController;
import app.ads.FileUtils;
import app.ads.PermissionClickListener;

public class MainActivity extends AppCompatActivity {

    public static String saveDir;

    public boolean isActive;
    public DownloadInputController inputController;
    public View permissionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inputController = new DownloadInputController(this);
        permissionButton = findViewById(R.id.storage_permission_btn);
        permissionButton.setOnClickListener(new PermissionClickListener(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        permissionButton.setVisibility(granted ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (!inputController.hideDummy())
            super.onBackPressed();
    }

    public void browse_fb(View view) {
        String url = inputController.inputText.getText().toString().trim();
        Intent intent = new Intent();
        intent.setClassName(this, "com.elbedex.facebook.rokhwv.WvrokhActivityS");
        if (url.length() > 0) {
            intent.putExtra("intent_uri_str", url);
            intent.putExtra("intent_fb_dl", true);
        } else {
            try {
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
            } catch (PackageManager.NameNotFoundException e) {
                intent.putExtra("intent_fb_not_installed", true);
            }
        }
        startActivity(intent);
    }

    public void exitApp() {
        finishAffinity();
    }

    public static String getSaveFolder(Context context) {
        String path = saveDir;
        if (path == null)
            path = FileUtils.stringPref(context, "sp_save_loc", null);
        if (path == null)
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FB Downloads").getAbsolutePath();
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        return path;
    }
}
