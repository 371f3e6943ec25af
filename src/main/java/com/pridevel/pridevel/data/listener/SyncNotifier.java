/*
 * Static registry of sync listeners whose notification is posted to the main looper, so a sync
 * running on a background thread can update the UI. Registration ignores duplicates and keeps the
 * order of adding.
 */
package com.pridevel.pridevel.data.listener;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class SyncNotifier {

    private static ArrayList<SyncListener> listeners = new ArrayList<>();

    public static void addListener(SyncListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(SyncListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public static void notifyListenersOnMainThread(Context context) {
        // A Handler on the context's main looper makes the listeners run on the UI thread,
        // whatever thread calls this method.
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable runs, so listeners added or removed after the
                // post but before the run are taken into account.
                for (SyncListener listener : listeners)
                    listener.onSynced();
            }
        };

        mainHandler.post(myRunnable);
    }

}
