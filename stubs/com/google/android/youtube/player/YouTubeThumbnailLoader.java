// Stand-in for the YouTube Android Player API (a video service that cannot be had here): the
// thumbnail loader a YouTubeThumbnailView hands over.
package com.google.android.youtube.player;

/**
 * Loads the thumbnail of one video into its view and reports the outcome.
 */
public interface YouTubeThumbnailLoader {

    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    /** Frees the loader; it loads and reports nothing after. */
    void release();

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    enum ErrorReason {
        NETWORK_ERROR, UNKNOWN
    }
}
