// Stand-in for Firebase Analytics: nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics for the whole app. User properties are only kept in memory and events are dropped.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    /** The one shared instance, whatever the context. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Keeps the property in memory; a later value for the same name replaces the earlier one. */
    public synchronized void setUserProperty(String name, String value) {
        // Stores any name and value; the library drops names or values over its length limits.
        userProperties.put(name, value);
    }

    /** Drops the event. */
    public void logEvent(String name, Bundle params) {
    }

    /** Event names. */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    /** Event parameter names. */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }
}
