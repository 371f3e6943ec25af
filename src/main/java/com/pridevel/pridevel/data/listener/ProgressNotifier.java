/*
 * Static registry of progress listeners whose notification is posted to the main looper, so
 * background work can trigger UI updates. Registration ignores duplicates and keeps the order of
 * adding.
 */
package com.pridevel.pridevel.data.listener;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class ProgressNotifier {

    private static ArrayList<ProgressListener> listeners = new ArrayList<>();

    public static void addListener(ProgressListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(ProgressListener listener) {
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
                // The list is read when the runnable runs, not when it is posted, so listeners
                // added or removed in between are taken into account.
                for (ProgressListener listener : listeners)
                    listener.onProgress();
            }
        };

        mainHandler.post(myRunnable);
    }

}
