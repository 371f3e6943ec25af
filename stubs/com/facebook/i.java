// Stand-in for Facebook login: nobody is ever logged in.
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
