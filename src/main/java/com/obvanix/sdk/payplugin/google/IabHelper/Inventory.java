/*
 * Keeps owned purchases keyed by product id. Lookups go by that id, and getAllPurchases returns
 * them in insertion order.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases that the player owns, by product id.
 */
public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public List<Purchase> getAllPurchases() {
        // This is a new list on each call, so callers can change it without touching the map.
        return new ArrayList<>(mPurchaseMap.values());
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
