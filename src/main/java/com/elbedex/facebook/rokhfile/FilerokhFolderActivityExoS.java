/*
 * Builds one SimpleExoPlayer in onCreate and binds it to the layout's surface view. Its
 * playWhenReady flag is the only play or pause state: the play button toggles it, onPause clears
 * it, and updatePlayButton copies it into the icon after every change. onDestroy releases the
 * player, which ends its use.
 */
package com.elbedex.facebook.rokhfile;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.filebrowser.FileInfoTask;

import com.elbedex.facebook.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

/**
 * Audio and video player: plays the file of the "intent_media_file" extra (MIME type in
 * "intent_media_mime") through its player. The info button shows the file's details
 * (FileInfoTask), with progressBar showing until they are ready.
 */
public class FilerokhFolderActivityExoS extends AppCompatActivity {
    public File mediaFile;
    public SimpleExoPlayer player;
    public String mimeType;
    public ProgressBar progressBar;
    public ImageButton playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filerokh_activity_exo_s);
        Intent intent = getIntent();
        // The File constructor throws on a null path, so the "intent_media_file" extra is
        // required.
        mediaFile = new File(intent.getStringExtra("intent_media_file"));
        mimeType = intent.getStringExtra("intent_media_mime");
        progressBar = findViewById(R.id.lxfm_exo_progress);
        ((TextView) findViewById(R.id.lxfm_exo_title)).setText(mediaFile.getName());
        findViewById(R.id.lxfm_exo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.lxfm_exo_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // The info lookup runs on the shared thread pool rather than the default serial
                // executor, so it does not wait behind other AsyncTasks.
                new FileInfoTask(FilerokhFolderActivityExoS.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.lxfm_exo_surface));
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(mediaFile)));
        player.prepare();
        // Playback begins as soon as preparation completes, with no tap needed.
        player.setPlayWhenReady(true);

        playButton = findViewById(R.id.lxfm_exo_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping playWhenReady pauses or resumes without preparing again, so the
                // position is kept.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                updatePlayButton();
            }
        });
        updatePlayButton();
    }

    public void updatePlayButton() {
        // The icon shows pause while playback is wanted and play otherwise, so it names the action
        // a tap will take.
        playButton.setImageResource(player.getPlayWhenReady() ? R.drawable.lxfm_ic_pause_w : R.drawable.lxfm_ic_play_w);
    }

    @Override
    public void onPause() {
        // Playback stops while the screen is away and stays paused on return.
        player.setPlayWhenReady(false);
        updatePlayButton();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Release frees the player's decoders and surface, and the player must not be used after
        // this.
        player.release();
        super.onDestroy();
    }
}
