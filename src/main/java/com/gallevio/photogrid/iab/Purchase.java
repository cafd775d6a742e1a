/*
 * Parses one purchase's JSON once, in the constructor, into two final fields.
 */
package com.gallevio.photogrid.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it; state 0 is purchased.
 */
public class Purchase {
    private final String productId;
    private final int purchaseState;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // getString throws JSONException when productId is missing; in queryInventory this ends
        // reading that item type.
        productId = o.getString("productId");
        // When purchaseState is missing, it reads as 0.
        purchaseState = o.optInt("purchaseState", 0);
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
