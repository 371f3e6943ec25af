// Stand-in for the YouTube Android Player API (a video service that cannot be had here): the
// thumbnail view. It fetches no thumbnail; it shows a plain grey frame for the chosen video.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A video thumbnail slot. initialize always succeeds and hands over a loader for this view.
 */
public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        // Called back before initialize returns; the library reports later and may report failure.
        listener.onInitializationSuccess(this, new PlainLoader(this));
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    /**
     * Shows the plain frame once a video is set, and reports it loaded as soon as both the video
     * and the listener are known.
     */
    private static class PlainLoader implements YouTubeThumbnailLoader {
        private final YouTubeThumbnailView view;
        private String videoId;
        private OnThumbnailLoadedListener listener;

        PlainLoader(YouTubeThumbnailView view) {
            this.view = view;
        }

        @Override
        public void setVideo(String videoId) {
            this.videoId = videoId;
            view.setImageDrawable(new ColorDrawable(Color.DKGRAY));
            report();
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
            report();
        }

        @Override
        public void release() {
            videoId = null;
            listener = null;
        }

        private void report() {
            if (videoId != null && listener != null) {
                // Fires synchronously, unlike the library's network load.
                listener.onThumbnailLoaded(view, videoId);
            }
        }
    }
}
