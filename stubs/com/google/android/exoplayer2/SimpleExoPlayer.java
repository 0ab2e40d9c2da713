// Stand-in for ExoPlayer's com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer is not served
// by the registries here): only the members the app calls, playing through
// android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one media item. prepare() loads it in the background; playback runs while prepared and
 * playWhenReady is set. Video is drawn on the surface view given, once its surface exists.
 */
public class SimpleExoPlayer {

    /** ExoPlayer's C.TIME_UNSET: the duration while it is not known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private MediaItem mediaItem;
    private boolean prepared;
    private boolean released;
    private boolean playWhenReady;
    private SurfaceHolder surfaceHolder;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!released)
                mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!released)
                mediaPlayer.setDisplay(null);
        }
    };

    private SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenReady)
                    mp.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // As ExoPlayer after an error: nothing plays and the duration stays unknown.
                prepared = false;
                // Returning true keeps MediaPlayer from also reporting completion. ExoPlayer
                // passes an error to its listeners, but this class takes none.
                return true;
            }
        });
    }

    /**
     * This only stores the item for the next prepare(). ExoPlayer switches a prepared player to
     * the new item, but here a second prepare() fails inside MediaPlayer, and that failure is only
     * printed.
     */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void prepare() {
        try {
            mediaPlayer.setDataSource(context, mediaItem.uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared || released)
            return;
        if (playWhenReady)
            mediaPlayer.start();
        else if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** The media's duration in ms, or TIME_UNSET until it is prepared. */
    public long getDuration() {
        return prepared && !released ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid())
            mediaPlayer.setDisplay(surfaceHolder);
    }

    public void release() {
        if (released)
            return;
        released = true;
        prepared = false;
        if (surfaceHolder != null)
            surfaceHolder.removeCallback(surfaceCallback);
        mediaPlayer.release();
    }
}
