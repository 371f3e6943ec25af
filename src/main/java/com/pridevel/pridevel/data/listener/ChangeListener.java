/*
 * Callback that ChangeNotifier runs each time it broadcasts a data change.
 */
package com.pridevel.pridevel.data.listener;

public interface ChangeListener {
    void onChanged();
}
