package com.pridevel.topgradepayment;

import android.app.Activity;
import android.content.Context;

/**
 * Call setup before any other method. GooglePlayPayment passes userId to IabHelper as its
 * key.
 */
public interface PaymentClient {

    /**
     * @param listener See {@link PaymentCallback}.
     * @param activity Activity from which initialization is taking place.
     * @param sku      Payment subscription sku.
     */
    void setup(PaymentCallback listener, Activity activity, String userId, String sku, Context context);

    void purchase(String userId);

    /**
     * Every client from PaymentProvider.getClient is a new instance, so each one that was set up
     * must be released here.
     */
    void release();

    void checkPurchases(String continuationToken, String publicKey);

    String getDescription();
}
