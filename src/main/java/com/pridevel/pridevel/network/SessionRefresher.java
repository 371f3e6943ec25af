/*
 * Called by TokenManager to refresh the session once an access token is stored.
 */
package com.pridevel.pridevel.network;

import android.content.Context;

class SessionRefresher {

    void refresh(Context context) {
    }
}
