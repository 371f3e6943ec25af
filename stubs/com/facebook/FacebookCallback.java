// Stand-in for Facebook login: nobody is ever logged in.
package com.facebook;

/**
 * Told how a Facebook operation ended: exactly one of the three methods is called.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
