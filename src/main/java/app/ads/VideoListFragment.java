/*
 * Shows a grid of the videos in videoArray beneath ad banners. The array must be assigned before
 * onActivityCreated, which picks the column count from its size and starts LoadVideosTask. That
 * task reads the views found in onCreateView and fills the RecyclerView on the UI thread. Banners
 * created on entry follow the fragment's pause, resume and destroy.
 */
package app.ads;

import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ap.ApBanner;
import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;

public class VideoListFragment extends Fragment {

    /**
     * Assigned by the caller before the fragment starts. If it is null, the grid uses two columns
     * and shows no rows.
     */
    public JSONArray videoArray;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView titleView;
    public RelativeLayout adsContainer;
    public AdView adView;
    public ApBanner banner; // 320*50 only

    /**
     * Pauses the AdView; onResume resumes it.
     */
    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    /**
     * Moves nav's bottom margin from startMargin to endMargin over 500 ms, reapplying the layout
     * params on each frame. The nav must sit in a RelativeLayout or the cast throws. For example,
     * 0 to 150 lifts it by 150 pixels.
     */
    public static void animateBottomMargin(final int startMargin, final int endMargin, final BottomNavigationView nav) {
        ValueAnimator anim = ValueAnimator.ofInt(startMargin, endMargin);
        anim.setDuration(500L);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nav.getLayoutParams();
                layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
                nav.setLayoutParams(layoutParams);
            }
        });
        anim.start();
    }

    /**
     * Uses the view fields set by onCreateView, so that method must have run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the same ad setup as the download screen, but with the "smart" and "banner_normal"
        // sizes.
        final AdManager adHelper = AppState.adMobManager;
        if (adHelper != null) {
            adView = AdManager.createBannerView(getContext(), "smart", adHelper);
            if (adView != null) AdManager.loadBannerInto(getContext(), adsContainer, "smart", adView);
            adHelper.showAd(getActivity());
        }
        ApAdManager apAdManager = AppState.apAdManager;
        if (apAdManager != null) {
            banner = ApAdManager.createBanner(getActivity());
            if (banner != null) ApAdManager.attachBanner(adsContainer, banner, "banner_normal");
            apAdManager.showAd(getActivity());
        }

        // Runs on every entry. The cast throws unless getActivity() returns a WvrokhActivityS.
        WebJsInterface.showFragmentContainer((WvrokhActivityS) getActivity());

        // Tells the RecyclerView that adapter changes do not alter its own size, which lets it
        // skip some relayouts.
        recyclerView.setHasFixedSize(true);
        int columnCount = 2;
        // Sixty or more entries switch the grid to three columns, so 59 entries give 2 columns and
        // 60 give 3.
        if (videoArray != null && videoArray.length() > 59) columnCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
        recyclerView.setLayoutManager(layoutManager);

        // The thread pool lets this task run alongside other AsyncTasks instead of waiting in the
        // default serial queue. Each run of onActivityCreated starts a new task.
        new LoadVideosTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Both banners are released here, and either one may be null if its manager was absent.
        if (adView != null) adView.destroy();
        if (banner != null) banner.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.approkh_fragment_video_list_s, container, false);

        recyclerView = layout.findViewById(R.id.activity_vlist_rv);
        progressBar = layout.findViewById(R.id.activity_vlist_progress);
        titleView = layout.findViewById(R.id.activity_vlist_title);
        adsContainer = layout.findViewById(R.id.ads_container);

        return layout;
    }

}
