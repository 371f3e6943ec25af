package com.pridevel.topgradepayment.utilities;

/**
 * The outcome of a billing operation: the store's response code (0 = OK) and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any code other than 0 counts as a failure, including store codes passed through unchanged.
     */
    public boolean isFailure() {
        return response != 0;
    }
}
