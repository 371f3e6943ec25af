// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
package com.facebook;

import android.content.Context;

/**
 * Short-named access to the Facebook SDK's application context.
 */
public class i {

    private i() {
    }

    /** Same as {@link FacebookSdk#getApplicationContext()}. */
    public static Context f() {
        return FacebookSdk.getApplicationContext();
    }
}
