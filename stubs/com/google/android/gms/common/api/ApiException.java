// Stand-in for Google Play services: a failed call, with its status code.
package com.google.android.gms.common.api;

/**
 * A Google Play services call failed; the status code tells why.
 */
public class ApiException extends Exception {

    private final int statusCode;

    /**
     * Takes a bare code; the library's constructor takes a Status.
     */
    public ApiException(int statusCode) {
        super("Status code " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
