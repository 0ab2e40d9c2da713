/*
 * A TimerTask that, when its timer fires, moves to the UI thread. There it shows the stored
 * response if the activity is still active, and then saves reward points.
 */
package app.ads;

import com.elbedex.facebook.MainActivity;

import java.util.TimerTask;

import org.json.JSONObject;

public final class ShowResultTask extends TimerTask {

    public final MainActivity activity;
    public final JSONObject response;

    public ShowResultTask(MainActivity activity, JSONObject response) {
        super();
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isActive)
                    FileUtils.showResponse(activity, response);

                // This runs whether or not the response was shown.
                AdManager.saveRewardPoints(activity, 0, 0, false);
            }
        });
    }
}
