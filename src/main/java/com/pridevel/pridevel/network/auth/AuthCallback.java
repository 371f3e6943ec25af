/*
 * Receives login results with the HTTP status, or -1 when no response arrived.
 */
package com.pridevel.pridevel.network.auth;

import android.content.Context;

public interface AuthCallback {
    void onSuccess(Context context, int statusCode);
    void onFailure(Context context, int statusCode);
}
