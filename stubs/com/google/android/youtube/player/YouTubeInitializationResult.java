// Stand-in for the YouTube Android Player API (a video service that cannot be had here): why the
// video service could not start.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /** A dialog telling the user that videos cannot be shown. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // Always one fixed message; the library's dialog depends on the result.
        return new AlertDialog.Builder(activity)
                .setMessage("The video service is not available.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
