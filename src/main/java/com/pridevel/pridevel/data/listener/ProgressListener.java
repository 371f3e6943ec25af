/*
 * Callback that runs on the main thread when ProgressNotifier broadcasts progress.
 */
package com.pridevel.pridevel.data.listener;

public interface ProgressListener {
    void onProgress();
}
