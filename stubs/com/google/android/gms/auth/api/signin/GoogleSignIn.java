// Stand-in for Google sign-in: nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Entry point of Google sign-in. Every sign-in fails.
 */
public class GoogleSignIn {

    /**
     * The status code of a failed sign-in; the app reads it as sign-in being unsupported on the
     * device, which is true of the stand-in.
     */
    private static final int SIGN_IN_FAILED = 12500;

    private GoogleSignIn() {
    }

    /** A client signing in with the given options. */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account a finished sign-in returned: always a failure here. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                ApiException failure = new ApiException(SIGN_IN_FAILED);
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                throw new IllegalStateException(failure);
            }
        };
    }
}
