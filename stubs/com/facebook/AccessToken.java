// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
package com.facebook;

/**
 * A Facebook access token. The stand-in's token names its account as facebook:email:name, which
 * the backend stand-in accepts.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** The token of the logged-in user, or null when nobody is logged in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Sets (or with null clears) the token of the logged-in user. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Memory only; the SDK also persists the token.
        currentAccessToken = accessToken;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }
}
