// Stand-in for Google sign-in: nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account. Never made, as no sign-in ever completes.
 */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /** The id token for the app's server. */
    public String b() {
        return idToken;
    }
}
