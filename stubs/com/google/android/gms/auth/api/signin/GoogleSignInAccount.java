// Stand-in for Google sign-in: a sign-in completes for the stand-in's one account.
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /** The id token for the app's server. */
    public String getIdToken() {
        // Set even without requestIdToken, unlike the library, which gives null then.
        return idToken;
    }
}
