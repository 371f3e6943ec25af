// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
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
        // Works without sdkInitialize, unlike the SDK, which throws until it has been called.
        return ActivityThread.currentApplication();
    }
}
