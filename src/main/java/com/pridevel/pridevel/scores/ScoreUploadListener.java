/*
 * Receives an upload's HTTP status, or -1 when the request itself failed.
 */
package com.pridevel.pridevel.scores;

import android.content.Context;

public interface ScoreUploadListener {
    void onUploaded(Context context, int code);
}
