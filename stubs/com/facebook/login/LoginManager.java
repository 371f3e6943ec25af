// Stand-in for Facebook login: nobody is ever logged in.
package com.facebook.login;

/**
 * Manages the Facebook login of the app.
 */
public class LoginManager {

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

    /** Logs out: does nothing, as nobody is ever logged in. */
    public void logOut() {
    }
}
