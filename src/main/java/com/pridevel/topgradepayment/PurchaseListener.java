package com.pridevel.topgradepayment;

import android.os.Bundle;

/**
 * onError is called both when the inventory query fails and when no purchase exists for the sku.
 */
public interface PurchaseListener {

    /**
     * Might be called during processor initialization.
     *
     * @param token Purchase token string.
     */
    void onPurchaseFound(String token);

    void onError();

    /**
     * Called during checkPurchases method.
     *
     * @param bundle Bundle that gateway returns on purchase check.
     */
    void onBundleReceived(Bundle bundle);
}
