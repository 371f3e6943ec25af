/*
 * A process-wide static registry that passes a chosen question type and question id from the type
 * dialog to every registered listener. Listeners register and unregister themselves; notification
 * queues one main-thread pass over the list as it stands when that pass runs.
 */
package com.pridevel.pridevel.sceneMakeQuiz.questiontype;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class QuestionTypeBus {
    /**
     * Holds strong references until removeListener, so a listener that never unregisters stays
     * reachable.
     */
    private static ArrayList<QuestionTypeListener> listeners = new ArrayList<>();

    public static void addListener(QuestionTypeListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(QuestionTypeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    // Delivers the selection to all listeners on the main thread.
    public static void notifyTypeSelected(Context context, final String type, final long questionId) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A listener must not call addListener or removeListener from this callback, since
                // changing the list during the loop throws ConcurrentModificationException.
                for (QuestionTypeListener listener : listeners) {
                    listener.onQuestionTypeSelected(type, questionId);
                }
            }
        });
    }
}
