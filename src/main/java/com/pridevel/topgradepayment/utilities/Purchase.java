package com.pridevel.topgradepayment.utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its purchase data JSON.
 */
public class Purchase {

    private final String sku;

    /**
     * Only productId is kept. JSON without it throws JSONException.
     */
    Purchase(String json) throws JSONException {
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
