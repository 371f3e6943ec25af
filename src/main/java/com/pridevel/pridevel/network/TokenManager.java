/*
 * Starts or resumes an auth session at app launch. With no stored access token it logs in as a
 * guest and, on success, moves on to the session refresh step. With a token it goes straight to
 * that step. It passes itself to AuthClient as the callback.
 */
package com.pridevel.pridevel.network;

import android.content.Context;

import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.network.auth.AuthCallback;
import com.pridevel.pridevel.network.auth.AuthClient;

public class TokenManager implements AuthCallback {

    private SessionRefresher sessionRefresher = new SessionRefresher();
    private AuthClient authClient;

    public void ensureSession(Context context) {
        // The AuthClient is made on the first call and reused by later ensureSession calls.
        if (authClient == null) {
            authClient = new AuthClient(context);
        }

        if (AuthDao.getAccessToken() == null) {
            authClient.loginAnonymously(context, this);
        } else {
            refreshSession(context);
        }
    }

    private void refreshSession(Context context) {
        sessionRefresher.refresh(context);
    }

    @Override
    public void onSuccess(Context context, int statusCode) {
        refreshSession(context);
    }

    @Override
    public void onFailure(Context context, int statusCode) {
    }
}
