// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
package com.facebook.login;

/**
 * The outcome of a successful login; the token is then the current access token.
 */
public class LoginResult {

    /**
     * Holds nothing, unlike the SDK's, which carries the token and granted permissions.
     */
    LoginResult() {
    }
}
