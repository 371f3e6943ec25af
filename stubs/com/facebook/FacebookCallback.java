// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
package com.facebook;

/**
 * Told how a Facebook operation ended: exactly one of the three methods is called.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
