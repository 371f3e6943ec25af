// Stand-in for Facebook login: nobody is ever logged in.
package com.facebook.login;

/**
 * The outcome of a successful login. Never made, as no login ever completes.
 */
public class LoginResult {

    LoginResult() {
    }
}
