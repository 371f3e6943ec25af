package com.pridevel.topgradepayment.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the results of a store query in two maps keyed by sku, one for product details and one for
 * purchases. Only package code fills it, and adding an entry for an sku already present replaces
 * the old one. Lookups for an unknown sku return null.
 */
public class Inventory {

    Map<String, SkuDetails> skuDetails = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    public Purchase getPurchase(String skU) {
        return purchases.get(skU);
    }

    /**
     * Returns null when the store reported no details for this sku.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * The order follows HashMap iteration, so it is unspecified; a details entry with a null type
     * makes this throw.
     */
    List<String> getSkusOfType(String itemType) {
        List<String> result = new ArrayList<>();
        for (SkuDetails d : skuDetails.values()) {
            if (d.getType().equals(itemType)) {
                result.add(d.getSku());
            }
        }
        return result;
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        skuDetails.put(d.getSku(), d);
    }
}
