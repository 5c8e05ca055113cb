package com.taldevex.zil_sesleri.util;

import java.util.HashMap;
import java.util.Map;

/** The items that the store says are owned, by sku. */
public class Inventory {
    /**
     * Keyed by sku: a second purchase of the same sku replaces the first. getPurchase gives null
     * for an sku not owned.
     */
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
