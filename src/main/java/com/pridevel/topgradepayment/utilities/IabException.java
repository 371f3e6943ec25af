/*
 * Checked exception that carries an IabResult. Every constructor ends in the (IabResult,
 * Exception) form, which takes the exception message from the result and keeps the result for
 * getResult.
 */
package com.pridevel.topgradepayment.utilities;

public class IabException extends Exception {

    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() {
        return result;
    }
}
