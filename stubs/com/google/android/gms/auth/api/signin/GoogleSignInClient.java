// Stand-in for Google sign-in: a sign-in completes for the stand-in's one account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Signs the app in and out of a Google account with the given options.
 */
public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The intent to start for a sign-in; its result goes to
     * {@link GoogleSignIn#getSignedInAccountFromIntent}.
     */
    public Intent getSignInIntent() {
        // Names no activity, unlike the library's sign-in screen intent.
        return new Intent();
    }

    /** Signs out: the stand-in keeps no signed-in state, so there is nothing to clear. */
    public void signOut() {
    }
}
