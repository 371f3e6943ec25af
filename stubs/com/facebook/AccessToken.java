// Stand-in for Facebook login: nobody is ever logged in.
package com.facebook;

/**
 * A Facebook access token. There is no current token, as no login ever completes.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    /** The token of the logged-in user, or null when nobody is logged in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** The token string. */
    public String d() {
        return token;
    }
}
