// Stand-in for Google sign-in: a sign-in completes for the stand-in's one account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Entry point of Google sign-in. A sign-in whose screen returned completes for the stand-in's one
 * account, with an id token naming it as google:email:name, which the backend stand-in accepts.
 */
public class GoogleSignIn {

    public static final String ACCOUNT_NAME = "Google User";
    public static final String ACCOUNT_EMAIL = "google.user@example.com";

    /** The status code of a sign-in whose screen returned no result: cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /** A client signing in with the given options. */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account a finished sign-in returned, or a failure when no result came back. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(final Intent data) {
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                // Any non-null intent counts as success, even one from a cancelled or failed
                // screen.
                if (data != null) {
                    return new GoogleSignInAccount("google:" + ACCOUNT_EMAIL + ":" + ACCOUNT_NAME);
                }
                ApiException failure = new ApiException(SIGN_IN_CANCELLED);
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                throw new IllegalStateException(failure);
            }
        };
    }
}
