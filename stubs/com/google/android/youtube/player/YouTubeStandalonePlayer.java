// Stand-in for the YouTube Android Player API (a video service that cannot be had here): the
// full-screen player. Its intent simply views the video's web address.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

    /**
     * An intent that opens the video; the key, start time, autoplay and lightbox settings have no
     * effect here.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
