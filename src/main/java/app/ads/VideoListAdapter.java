/*
 * Binds DownloadInfo items to RecyclerView rows and opens a DownloadFragment for a tapped row.
 * Each holder keeps a reference to the adapter and reads its videos list and FragmentManager at
 * click time. Because of that, a tap always uses the list's current contents. The holder takes the
 * row's position at the moment of the tap rather than the position it had when it was bound.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elbedex.facebook.R;

import java.util.ArrayList;

/**
 * Grid of the page's videos: thumbnail, duration and name. A tap opens that video's
 * DownloadFragment on top of the list.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    /**
     * Both onBindViewHolder and onClick index this list by adapter position, so every change to it
     * needs a matching notify call; otherwise positions point at the wrong item.
     */
    public ArrayList<DownloadInfo> videos;
    public FragmentManager fragmentManager;

    public VideoListAdapter(Context context, ArrayList<DownloadInfo> videos, FragmentManager fragmentManager) {
        this.videos = videos;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return new VideoViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.approkh_vlist_rv_s, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int index) {
        DownloadInfo item = videos.get(index);
        holder.durationView.setText(item.duration);
        // optString returns an empty string for a missing key, so a video without a name shows a
        // blank label instead of throwing.
        holder.nameView.setText(item.json.optString("name"));
        // Clearing the image when there is no thumbnail stops a recycled row from still showing
        // the previous video's picture.
        if (item.thumbnail != null && !item.thumbnail.isEmpty())
            Glide.with(holder.thumbView).load(item.thumbnail).centerCrop().into(holder.thumbView);
        else
            holder.thumbView.setImageDrawable(null);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public VideoListAdapter adapter;
        public ImageView thumbView;
        public TextView durationView;
        public TextView nameView;

        public VideoViewHolder(VideoListAdapter adapter, View layout) {
            super(layout);
            this.adapter = adapter;
            thumbView = layout.findViewById(R.id.vlist_item_thumb);
            durationView = layout.findViewById(R.id.vlist_item_duration);
            nameView = layout.findViewById(R.id.vlist_item_name);
            layout.setOnClickListener(this);
        }

        /**
         * The list stays below, so Back returns to it.
         */
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or a layout is pending, and
            // returning here avoids calling videos.get(-1).
            if (position == RecyclerView.NO_POSITION) return;
            DownloadFragment fragment = new DownloadFragment();
            fragment.bindVideo(adapter.videos.get(position).json);
            FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
            transaction.add(R.id.fragment, fragment);
            // The back-stack entry has no name, so popping it undoes only this add.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
