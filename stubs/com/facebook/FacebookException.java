// Stand-in for Facebook login: nobody is ever logged in.
package com.facebook;

/**
 * A Facebook operation failed.
 */
public class FacebookException extends RuntimeException {

    FacebookException(String message) {
        super(message);
    }
}
