// Stand-in for Facebook login: nobody is ever logged in.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Facebook SDK entry point. Needs no set-up call: the application context is taken from the
 * running process.
 */
public class FacebookSdk {

    private FacebookSdk() {
    }

    /** The running application, or null if none has been created yet. */
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
