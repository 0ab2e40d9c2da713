// Stand-in for ExoPlayer's com.google.android.exoplayer2.MediaItem (ExoPlayer is not served by the
// registries here): only the members the app calls.
package com.google.android.exoplayer2;

import android.net.Uri;

/** What a player plays: here just the media's URI. */
public final class MediaItem {
    /**
     * This lacks ExoPlayer's equals, so two items of one URI compare unequal.
     */
    final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }
}
