/*
 * Process-wide broadcast of data changes. Listeners sit in a static list that ignores duplicates,
 * and notifyListeners calls them synchronously on the caller's thread, in registration order.
 */
package com.pridevel.pridevel.data.listener;

import java.util.ArrayList;

public class ChangeNotifier {

    private static ArrayList<ChangeListener> listeners = new ArrayList<>();

    public static void addListener(ChangeListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(ChangeListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public static void notifyListeners() {
        // A listener that adds or removes listeners inside onChanged makes ArrayList's iterator
        // throw ConcurrentModificationException.
        for (ChangeListener listener : listeners)
            listener.onChanged();
    }

}
