// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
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
