/*
 * Process-wide reload broadcast. Listeners sit in a static list that ignores duplicates, and
 * notifyListeners calls them synchronously on the caller's thread, in registration order.
 */
package com.pridevel.pridevel.data.listener;

import java.util.ArrayList;

public class ReloadNotifier {

    private static ArrayList<ReloadListener> listeners = new ArrayList<>();

    public static void addListener(ReloadListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(ReloadListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public static void notifyListeners() {
        // A listener that adds or removes listeners inside onReload makes ArrayList's iterator
        // throw ConcurrentModificationException.
        for (ReloadListener listener : listeners)
            listener.onReload();
    }

}
