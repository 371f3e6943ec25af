// Stand-in for Google sign-in: nobody is ever signed in.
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
     * {@link GoogleSignIn#getSignedInAccountFromIntent}. No activity handles it.
     */
    public Intent getSignInIntent() {
        return new Intent();
    }

    /** Signs out: does nothing, as nobody is ever signed in. */
    public void b() {
    }
}
