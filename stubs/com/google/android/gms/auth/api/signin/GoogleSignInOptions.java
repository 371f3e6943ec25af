// Stand-in for Google sign-in: a sign-in completes for the stand-in's one account.
package com.google.android.gms.auth.api.signin;

/**
 * What a Google sign-in asks for.
 */
public class GoogleSignInOptions {

    /** The default options for signing in. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    /** Builds options, starting from existing ones. */
    public static class Builder {

        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.requestEmail = options.requestEmail;
        }

        /** Asks for an id token made for the given server client id. */
        public Builder requestIdToken(String serverClientId) {
            // A second, different id replaces the first; the library rejects it with
            // IllegalArgumentException.
            this.serverClientId = serverClientId;
            return this;
        }

        /** Asks for the account's email address. */
        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
