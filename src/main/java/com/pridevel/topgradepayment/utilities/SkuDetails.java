package com.pridevel.topgradepayment.utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it, read from one entry of its "DETAILS_LIST".
 */
public class SkuDetails {

    private final String type;
    private final String sku;
    private final String price;

    /**
     * The type is not read from the JSON, so the caller supplies it. A missing productId or price
     * throws JSONException.
     */
    SkuDetails(String type, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.type = type;
        this.sku = object.getString("productId");
        this.price = object.getString("price");
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    /** The price as the store shows it, with its currency. */
    public String getPrice() {
        return price;
    }
}
