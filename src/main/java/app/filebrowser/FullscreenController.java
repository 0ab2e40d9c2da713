/*
 * Toggles full-screen mode in the image viewer on single taps. A decor-view listener records
 * whether the system bars are showing ("shown") or hidden ("hide"). A tap reads that state, resets
 * it to "idle", switches the bars to the opposite state and toggles the viewer's header. A tap
 * while the state is "idle" only toggles the header.
 */
package app.filebrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elbedex.facebook.rokhfile.FilerokhFolderActivityImageViewerS;

public class FullscreenController {

    public FilerokhFolderActivityImageViewerS viewerActivity;

    public String uiVisibilityState;//idle/hide/shown

    /**
     * ui must be an Activity when addListener is true, because of the cast. A ui that is not the
     * image viewer leaves viewerActivity null, which turns taps into no-ops.
     */
    public FullscreenController(Object ui, boolean addListener) {
        uiVisibilityState = "idle";
        if (ui instanceof FilerokhFolderActivityImageViewerS) {
            this.viewerActivity = (FilerokhFolderActivityImageViewerS) ui;
        }
        if (addListener) {
            final View decorView = ((Activity) ui).getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        //System UI visible
                        uiVisibilityState = "shown";
                    } else {
                        uiVisibilityState = "hide";
                    }
                }
            });
        }
    }

    public class FullscreenTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets GestureDetector keep following the gesture, so single
            // taps can be confirmed.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (viewerActivity == null) {
                return true;//noop
            }
            String activeState = uiVisibilityState;
            uiVisibilityState = "idle";
            if (activeState.equals("hide")) {
                showSystemUi(viewerActivity);
            } else if (activeState.equals("shown")) {
                hideSystemUi(viewerActivity);
            }
            int visibility = viewerActivity.header.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE;
            viewerActivity.header.setVisibility(visibility);
            return true;
        }
    }//FullscreenTapListener

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void hideSystemUi(Activity activity) {
        int v = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(v);
    }//hideSystemUi

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void showSystemUi(Activity activity) {
        int v = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(v);
    }//showSystemUi

    /**
     * Looks up the framework's config_showNavigationBar flag by name; an id of 0 means the
     * resource is missing and yields false.
     */
    public static boolean hasNavigationBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }//hasNavigationBar

    public static int getNavigationBarHeight(Resources resources) {
        // Same lookup by name for the bar height in pixels, falling back to 0 when the framework
        // lacks the resource.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }//getNavigationBarHeight
}//FullscreenController
