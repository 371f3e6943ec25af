/*
 * Receives the results of AccountService's asynchronous calls: statusCode is an HTTP status, a
 * server error code, or -1 when the request itself failed.
 */
package com.pridevel.pridevel.account2;

import android.content.Context;

import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;

public interface AccountListener {
    void onUserLoaded(Context context, int statusCode, User user);
    void onRegistered(Context context, int statusCode, TokenResponse tokenResponse);
    void onPasswordReset(Context context, int statusCode);
}
