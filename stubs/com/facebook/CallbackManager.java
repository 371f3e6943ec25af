// Stand-in for Facebook login: nobody is ever logged in.
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results meant for Facebook. No Facebook activity is ever started, so
 * there is never a result to handle.
 */
public class CallbackManager {

    private CallbackManager() {
    }

    /** Handles an activity result: does nothing. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Makes callback managers. */
    public static class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
