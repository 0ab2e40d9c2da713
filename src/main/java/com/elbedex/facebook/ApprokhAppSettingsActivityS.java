/*
 * Shows the settings list in a RecyclerView and opens licence texts as fragments in a container on
 * the same screen. openLicense pushes a LicenseFragment onto the back stack, passing the tapped
 * row's text and view id. onBackPressed pops these fragments one at a time and, once none remain,
 * restores the container height captured in onCreate.
 */
package com.elbedex.facebook;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.LicenseFragment;
import app.ads.SettingsAdapter;

public class ApprokhAppSettingsActivityS extends AppCompatActivity {

    public SettingsAdapter settingsAdapter;
    public View fragmentContainer;
    /**
     * The container's height as set by the layout, saved in onCreate so onBackPressed can put it
     * back after fragments resize it.
     */
    public int containerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approkh_app_settings_s);
        setTitle("Settings");
        RecyclerView recyclerView = findViewById(R.id.app_settings_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        settingsAdapter = new SettingsAdapter(this);
        recyclerView.setAdapter(settingsAdapter);
        fragmentContainer = findViewById(R.id.app_settings_fragment);
        containerHeight = fragmentContainer.getLayoutParams().height;
    }

    /** android:onClick of the rows of approkh_app_settings_fragment_list_s: that library's licence. */
    public void openLicense(View view) {
        LicenseFragment fragment = new LicenseFragment();
        Bundle args = new Bundle();
        // Assumes the clicked view is a TextView. The fragment receives the title and the view id
        // under these keys.
        args.putString("bundle_title", ((TextView) view).getText().toString());
        args.putInt("bundle_view_id", view.getId());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.app_settings_fragment, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // An empty back stack means no licence is showing, so back leaves the screen.
        if (manager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
            return;
        }
        manager.popBackStackImmediate();
        // With no fragment left the container shrinks back and the settings list shows again
        if (manager.getBackStackEntryCount() == 0) {
            ViewGroup.LayoutParams params = fragmentContainer.getLayoutParams();
            params.height = containerHeight;
            fragmentContainer.setLayoutParams(params);
        }
    }
}
