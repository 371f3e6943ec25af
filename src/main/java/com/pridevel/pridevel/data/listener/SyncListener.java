/*
 * Callback that runs on the main thread when SyncNotifier reports a finished sync.
 */
package com.pridevel.pridevel.data.listener;

public interface SyncListener {
    void onSynced();
}
