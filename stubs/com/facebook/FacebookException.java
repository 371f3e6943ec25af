// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
package com.facebook;

/**
 * A Facebook operation failed.
 */
public class FacebookException extends RuntimeException {

    FacebookException(String message) {
        super(message);
    }
}
