/*
 * Converts VideoListFragment.videoArray into DownloadInfo rows. It then installs a
 * VideoListAdapter over them, hides the progress bar and sets the title to the row count.
 */
package app.ads;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the DownloadInfo list off the UI thread and hands it to the fragment on the UI thread.
 */
public final class LoadVideosTask extends AsyncTask {

    public final VideoListFragment fragment;

    public LoadVideosTask(VideoListFragment fragment) {
        this.fragment = fragment;
    }

    public Object doInBackground(Object[] params) {
        // A null array yields an empty list, so the title then reads "Downloadable Videos: 0".
        ArrayList mediaList = new ArrayList<DownloadInfo>();
        JSONArray array = fragment.videoArray;
        if (array != null)  {
            try {
                int count = array.length();
                // Only duration and thumbnail are copied, and the full object is kept in json. A
                // JSONException at entry i stops the loop and keeps entries 0 to i-1, so a
                // non-object at index 3 of 10 gives 3 rows.
                for (int i = 0; i < count; i++) {
                    DownloadInfo info = new DownloadInfo();
                    JSONObject json = array.getJSONObject(i);
                    info.json = json;
                    info.duration = json.optString("duration");
                    info.thumbnail = json.optString("thumb");
                    mediaList.add(info);
                }
            } catch (JSONException e) {
                Log.i("=========ERROR===>", e.getMessage());
            }
        }
        return mediaList;
    }

    public void onPostExecute(Object result) {
        ArrayList mediaList = (ArrayList) result;
        super.onPostExecute(mediaList);

        // Views are touched only when the fragment is not detached.
        if (fragment.isDetached()) return;
        fragment.progressBar.setVisibility(View.GONE);
        fragment.titleView.setText("Downloadable Videos: " + mediaList.size());
        VideoListAdapter adapter = new VideoListAdapter(fragment.getContext(), mediaList, fragment.getFragmentManager());
        fragment.recyclerView.setAdapter(adapter);
    }

}
