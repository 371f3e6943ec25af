// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Manages the Facebook login of the app. The stand-in logs in one account.
 */
public class LoginManager {

    public static final String ACCOUNT_NAME = "Facebook User";
    public static final String ACCOUNT_EMAIL = "facebook.user@example.com";

    private static LoginManager instance;

    private LoginManager() {
    }

    /** The one shared instance. */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Logs the stand-in's account in, with a token made for it. */
    public LoginResult logIn() {
        // Completes at once; the SDK's login ends through an activity result.
        AccessToken.setCurrentAccessToken(
                new AccessToken("facebook:" + ACCOUNT_EMAIL + ":" + ACCOUNT_NAME));
        return new LoginResult();
    }

    /** Logs out: clears the current token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
