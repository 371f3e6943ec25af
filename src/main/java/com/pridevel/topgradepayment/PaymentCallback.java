package com.pridevel.topgradepayment;

import android.os.Bundle;

/**
 * onPurchaseInfoError is called when billing setup or the query for the product fails.
 */
public interface PaymentCallback {

    /**
     * Called during client setup, once the product's details have been read.
     *
     * @param price The product's price as the store shows it.
     */
    void onPriceLoaded(String price);

    /**
     * Takes no argument, so a listener cannot tell a failed billing setup from a failed product
     * query.
     */
    void onPurchaseInfoError();

    /**
     * Called during checkPurchases method.
     *
     * @param bundle Bundle that gateway returns on purchase check.
     */
    void onBillingReady(Bundle bundle);
}
