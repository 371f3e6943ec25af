package com.pridevel.topgradepayment;

import android.app.Activity;
import android.content.Context;

/**
 * Call initialize before any other method. GooglePlayPayment passes userId to IabHelper as its
 * key.
 */
public interface PaymentProcessor {

    /**
     * @param listener See {@link PurchaseListener}.
     * @param activity Activity from which initialization is taking place.
     * @param sku      Payment subscription sku.
     */
    void initialize(PurchaseListener listener, Activity activity, String userId, String sku, Context context);

    void launchPurchaseFlow(String userId);

    void dispose();

    void checkPurchases(String continuationToken, String publicKey);

    String getConnectingMessage();
}
