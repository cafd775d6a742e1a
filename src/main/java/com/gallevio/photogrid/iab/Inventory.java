/*
 * Holds two maps keyed by product id. IabUtils.queryInventory fills them through the
 * package-private add methods, and callers read them through the getters, which return null for an
 * id that is not present. A second entry with the same id replaces the first, so when both item
 * types report one id, the one from "subs" is kept, because that type is read later.
 */
package com.gallevio.photogrid.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's purchases and the store details of the products asked for, by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String productId) {
        return skuDetails.get(productId);
    }

    public boolean hasPurchase(String productId) {
        return purchases.containsKey(productId);
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getProductId(), purchase);
    }
}
