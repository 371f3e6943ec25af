/*
 * Callback that ReloadNotifier runs each time it broadcasts a reload.
 */
package com.pridevel.pridevel.data.listener;

public interface ReloadListener {
    void onReload();
}
