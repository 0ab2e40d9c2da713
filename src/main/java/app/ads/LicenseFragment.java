/*
 * Holds two fragments for the open source licenses screen. LicenseFragment inflates a title and a
 * web view in onCreateView. Then, in onActivityCreated, it reads its arguments and loads one
 * bundled asset text file, chosen by the view id passed in. The nested AppSettingsListFragment
 * inflates the license list and stretches the host activity's fragment container to full height.
 */
package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elbedex.facebook.ApprokhAppSettingsActivityS;
import com.elbedex.facebook.R;

public class LicenseFragment extends Fragment {

    public TextView titleView;
    public WebView webView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be non-null and carry "bundle_title" and "bundle_view_id". titleView and
        // webView must already be set by onCreateView.
        Bundle arguments = getArguments();
        String title = arguments.getString("bundle_title");
        titleView.setText(title);

        // Each case appends a file name to this asset folder URL. An id that matches no case
        // leaves the bare folder URL, which is then loaded as it is.
        String file = "file:///android_asset/";
        int id = arguments.getInt("bundle_view_id");
        switch (id) {
            case R.id.licence_glide:
                file = file + "glide.txt";
                break;

            case R.id.license_exo_player:
                file = file + "exo_player.txt";
                break;

            case R.id.license_ffmped_mediar:
                file = file + "ffmpeg_mediar.txt";
                break;

            case R.id.license_ffmpeg:
                file = file + "ffmpeg.txt";
                break;

            case R.id.license_ffmpeg_android:
                file = file + "ffmpeg_android.txt";
                break;

            case R.id.license_image_sampling:
                file = file + "image_sampling.txt";
                break;
        }

        webView.loadUrl(file);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstance) {
        // The view is inflated with attachToRoot false, so the fragment manager, not this method,
        // adds it to the container.
        View view = layoutInflater.inflate(R.layout.approkh_app_settings_fragment_s,parent,false);
        titleView = (TextView) view.findViewById(R.id.app_settings_frag_title);
        webView = (WebView) view.findViewById(R.id.app_settings_frag_webview);
        return view;
    }

    /**
     * List of licenses. Casting the result of getActivity() requires the host to be
     * ApprokhAppSettingsActivityS. The container's height is set to MATCH_PARENT so the list fills
     * it.
     */
    public static class AppSettingsListFragment extends Fragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ApprokhAppSettingsActivityS activity = (ApprokhAppSettingsActivityS) getActivity();
            // The container's own params object is edited in place, with no setLayoutParams call,
            // so the new height applies on the container's next layout pass.
            ViewGroup.LayoutParams params = activity.fragmentContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstance) {
            // attachToRoot is false here too; the fragment manager adds the returned view.
            return layoutInflater.inflate(R.layout.approkh_app_settings_fragment_list_s,parent,false);
        }

    }
}
